package siemens.DirXjdiscover.api.views;

import java.beans.PropertyVetoException;

import siemens.DirXjdiscover.api.nodes.AbstractNode;

/**
 * A group of {@link View}s, a child of {@link Views}. XML properties: <code>name</code>,
 * <code>displayName</code>, <code>icon</code>, <code>shortDescription</code> and
 * <code>initialActiveView</code> (the name of a child view). Fires "activeView" when its active view
 * changes.
 */
public class ViewGroup extends AbstractNode {

    private static final String INITIAL_ACTIVE_VIEW = "initialActiveView"; //NOI18N

    private View activeView;
    private boolean activeViewSet;

    /** Creates an empty group. */
    public ViewGroup() {
    }

    /**
     * Returns the view named by the XML attribute <code>initialActiveView</code>.
     *
     * @return the view, or null
     */
    public View getInitialActiveView() {
        String name = getPropertyString(INITIAL_ACTIVE_VIEW);
        return (name != null && getChild(name) instanceof View view) ? view : null;
    }

    /**
     * Returns the active view: the one last set, else the initial one, else the first.
     *
     * @return the view, or null
     */
    public View getActiveView() {
        if (activeViewSet) {
            return activeView;
        }
        View view = getInitialActiveView();
        if (view == null) {
            View[] views = getChildren(View.class);
            view = (views.length > 0) ? views[0] : null;
        }
        return view;
    }

    /**
     * Sets the active view. If this is the active group of its {@link Views}, the change can be
     * vetoed by an editing panel, and the Views fires "activeView".
     *
     * @param view a child view
     * @throws PropertyVetoException if a panel cannot stop editing
     */
    public void setActiveView(View view) throws PropertyVetoException {
        View old = getActiveView();
        if (view == old) {
            return;
        }
        Views views = (getParent() instanceof Views parent && parent.getActiveViewGroup() == this) ? parent : null;
        if (views != null) {
            Views.checkEditing(this, "activeView", old, view); //NOI18N
        }
        changeActiveView(view);
        if (views != null) {
            views.activeViewChanged(old, view);
        }
    }

    /* sets the active view without veto and fires "activeView" of this group */
    void changeActiveView(View view) {
        View old = getActiveView();
        activeView = view;
        activeViewSet = true;
        firePropertyChange("activeView", old, view); //NOI18N
    }
}
