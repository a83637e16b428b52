// Stand-in for android-binding's gueei.binding.DependentObservable: a value computed by
// calculateValue from the current values of the observables it depends on, computed again
// whenever one of them changes.
package gueei.binding;

import java.util.Collection;

public abstract class DependentObservable<T> extends Observable<T> implements Observer {
    private final IObservable<?>[] dependents;

    public DependentObservable(Class<T> type, IObservable<?>... dependents) {
        super(type);
        this.dependents = dependents;
        for (IObservable<?> dependent : dependents) {
            dependent.subscribe(this);
        }
        onPropertyChanged(null, null);
    }

    public abstract T calculateValue(Object... args) throws Exception;

    @Override
    public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
        Object[] args = new Object[dependents.length];
        for (int i = 0; i < dependents.length; i++) {
            args[i] = dependents[i].get();
        }
        try {
            set(calculateValue(args));
        } catch (Exception e) {
            // the value stays as it was when the calculation fails
        }
    }
}
