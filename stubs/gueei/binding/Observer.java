// Stand-in for android-binding's gueei.binding.Observer: told when an observed value changes.
package gueei.binding;

import java.util.Collection;

public interface Observer {
    void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators);
}
