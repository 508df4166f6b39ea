package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the errors that sources (usually input beans) report and disables the registered components
 * (usually OK or Save buttons) while any source has an error.
 */
public class ErrorManager {

    private final Set<Object> errorSources = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Component> components = new LinkedHashSet<>();

    /**
     * Reports or clears the error of a source.
     *
     * @param source the source of the error
     * @param error true if the source has an error, false if its error is gone
     */
    public void setError(Object source, boolean error) {
        boolean changed = error ? errorSources.add(source) : errorSources.remove(source);
        if (changed) {
            for (Component c : components) {
                c.setEnabled(errorSources.isEmpty());
            }
        }
    }

    /**
     * Registers a component that is disabled while any error exists. Registering it again is harmless.
     *
     * @param c the component
     */
    public void registerComponentForDisabling(Component c) {
        if (components.add(c) && !errorSources.isEmpty()) {
            c.setEnabled(false);
        }
    }

    /**
     * Unregisters a component; if errors exist, it is enabled again.
     *
     * @param c the component
     */
    public void unregisterComponentForDisabling(Component c) {
        if (components.remove(c) && !errorSources.isEmpty()) {
            c.setEnabled(true);
        }
    }
}
