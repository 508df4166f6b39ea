package siemens.DirXjdiscover.api.windows;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Knows all panels ({@link TopComponent}): which one is activated (follows the focus) and which one is editing.
 * Fires {@code "activated"}, {@code "activatedNodes"} (of the activated panel) and {@code "editing"}
 * (new value: the editing panel or null).
 */
public class TopComponentRegistry {

    private static final String PROP_ACTIVATED = "activated"; //NOI18N
    private static final String PROP_EDITING = "editing"; //NOI18N

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final Map<TopComponent, Boolean> all = Collections.synchronizedMap(new WeakHashMap<>());
    private final List<TopComponent> disabledForEditing = new ArrayList<>();
    private final Runnable canStopEditingRunnable = () -> {
        var editing = getEditingTopComponent();
        if (editing != null) {
            editing.canStopEditing();
        }
    };

    private TopComponent activated;
    private TopComponent editing;

    TopComponentRegistry() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", //NOI18N
                e -> focusChanged((Component) e.getNewValue()));
    }

    /**
     * Adds a listener for the registry's events.
     *
     * @param listener the listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * Returns the activated panel: the last panel that had the focus.
     *
     * @return the panel, or null
     */
    public TopComponent getActivated() {
        return activated;
    }

    /**
     * Returns the panel that is editing.
     *
     * @return the panel, or null
     */
    public TopComponent getEditingTopComponent() {
        return editing;
    }

    /**
     * Returns a runnable that asks the editing panel whether it can stop editing (for clicks on disabled areas).
     *
     * @return the runnable
     */
    public Runnable getCanStopEditingRunnable() {
        return canStopEditingRunnable;
    }

    void register(TopComponent tc) {
        all.put(tc, Boolean.TRUE);
    }

    /** Activates the nearest activatable panel holding the new focus owner; other focus owners change nothing. */
    private void focusChanged(Component focusOwner) {
        for (var c = focusOwner; c != null; c = c.getParent()) {
            if (c instanceof TopComponent tc && tc.isActivatable()) {
                setActivated(tc);
                return;
            }
        }
    }

    private void setActivated(TopComponent tc) {
        var old = activated;
        if (old == tc) {
            return;
        }
        if (old != null) {
            old.componentDeactivated();
        }
        activated = tc;
        tc.componentActivated();
        support.firePropertyChange(PROP_ACTIVATED, old, tc);
    }

    void activatedNodesChanged(TopComponent tc, Node[] oldNodes, Node[] newNodes) {
        if (tc == activated) {
            support.firePropertyChange(TopComponent.PROP_ACTIVATED_NODES, oldNodes, newNodes);
        }
    }

    /** Starts (tc != null) or ends (null) editing: disables or re-enables the other panels, then fires "editing". */
    void setEditing(TopComponent tc) {
        var old = editing;
        editing = tc;
        for (var other : disabledForEditing) {
            other.setDisabledForEditing(false);
        }
        disabledForEditing.clear();
        if (tc != null) {
            List<TopComponent> others;
            synchronized (all) {
                others = new ArrayList<>(all.keySet());
            }
            for (var other : others) {
                // the editing panel and its containers stay enabled
                if (other != tc && !SwingUtilities.isDescendingFrom(tc, other)) {
                    other.setDisabledForEditing(true);
                    disabledForEditing.add(other);
                }
            }
        }
        support.firePropertyChange(PROP_EDITING, old, tc);
    }
}
