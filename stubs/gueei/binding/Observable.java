// Stand-in for android-binding's gueei.binding.Observable: a typed value that tells its observers
// when set() changes it.
package gueei.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Observable<T> implements IObservable<T> {
    private final Class<T> type;
    private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();
    private T value;

    public Observable(Class<T> type) {
        this(type, null);
    }

    public Observable(Class<T> type, T initValue) {
        this.type = type;
        this.value = initValue;
    }

    @Override
    public T get() {
        return value;
    }

    public void set(T newValue) {
        value = newValue;
        notifyChanged(this);
    }

    @Override
    public void subscribe(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unsubscribe(Observer observer) {
        observers.remove(observer);
    }

    public void notifyChanged(Object initiator) {
        Collection<Object> initiators = new ArrayList<Object>();
        initiators.add(initiator);
        for (Observer observer : observers) {
            observer.onPropertyChanged(this, initiators);
        }
    }
}
