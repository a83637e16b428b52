// Stand-in for android-binding's gueei.binding.IObservable (the library is not served by a registry):
// a value that observers can subscribe to.
package gueei.binding;

public interface IObservable<T> {
    T get();

    void subscribe(Observer observer);

    void unsubscribe(Observer observer);
}
