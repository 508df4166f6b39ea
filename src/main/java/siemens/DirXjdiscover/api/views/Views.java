package siemens.DirXjdiscover.api.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * The {@link ViewGroup}s of a profile. XML property <code>initialActiveViewGroup</code> (the name of
 * a child group). Fires "activeViewGroup" and "activeView" whenever the active group or the view
 * shown (the active group's active view) changes. Changes are vetoed while a panel is editing and
 * cannot stop.
 */
public class Views extends AbstractNode {

    private static final String INITIAL_ACTIVE_VIEW_GROUP = "initialActiveViewGroup"; //NOI18N

    private ViewGroup activeViewGroup;
    private boolean activeViewGroupSet;

    /** Creates an empty container. */
    public Views() {
    }

    /**
     * Returns the group named by the XML attribute <code>initialActiveViewGroup</code>.
     *
     * @return the group, or null
     */
    public ViewGroup getInitialActiveViewGroup() {
        String name = getPropertyString(INITIAL_ACTIVE_VIEW_GROUP);
        return (name != null && getChild(name) instanceof ViewGroup group) ? group : null;
    }

    /**
     * Returns the active group: the one last set, else the initial one, else the first.
     *
     * @return the group, or null
     */
    public ViewGroup getActiveViewGroup() {
        if (activeViewGroupSet) {
            return activeViewGroup;
        }
        ViewGroup group = getInitialActiveViewGroup();
        if (group == null) {
            ViewGroup[] groups = getChildren(ViewGroup.class);
            group = (groups.length > 0) ? groups[0] : null;
        }
        return group;
    }

    /**
     * Sets the active group; its active view becomes the view shown.
     *
     * @param group a child group, or null
     * @throws PropertyVetoException if a panel cannot stop editing
     */
    public void setActiveViewGroup(ViewGroup group) throws PropertyVetoException {
        ViewGroup oldGroup = getActiveViewGroup();
        if (group == oldGroup) {
            return;
        }
        checkEditing(this, "activeViewGroup", oldGroup, group); //NOI18N
        View oldView = getActiveView();
        activeViewGroup = group;
        activeViewGroupSet = true;
        firePropertyChange("activeViewGroup", oldGroup, group); //NOI18N
        activeViewChanged(oldView, getActiveView());
    }

    /**
     * Returns the view shown: the active group's active view.
     *
     * @return the view, or null
     */
    public View getActiveView() {
        ViewGroup group = getActiveViewGroup();
        return (group != null) ? group.getActiveView() : null;
    }

    /**
     * Shows a view: its group becomes the active group and the view the group's active view.
     *
     * @param view a view of one of the groups
     * @throws PropertyVetoException if a panel cannot stop editing
     */
    public void setActiveView(View view) throws PropertyVetoException {
        View oldView = getActiveView();
        if (view == oldView) {
            return;
        }
        checkEditing(this, "activeView", oldView, view); //NOI18N
        ViewGroup oldGroup = getActiveViewGroup();
        ViewGroup group = (view != null) ? (ViewGroup) view.getParent() : oldGroup;
        if (group != null) {
            group.changeActiveView(view);
        }
        activeViewGroup = group;
        activeViewGroupSet = true;
        if (group != oldGroup) {
            firePropertyChange("activeViewGroup", oldGroup, group); //NOI18N
        }
        activeViewChanged(oldView, view);
    }

    /* fires "activeView" when the view shown changed */
    void activeViewChanged(View oldView, View newView) {
        if (oldView != newView) {
            firePropertyChange("activeView", oldView, newView); //NOI18N
        }
    }

    /* throws if a panel is editing and refuses to stop */
    static void checkEditing(Object source, String property, Object oldValue, Object newValue) throws PropertyVetoException {
        TopComponent editing = TopComponent.getRegistry().getEditingTopComponent();
        if (editing != null && !editing.canStopEditing()) {
            throw new PropertyVetoException("A panel cannot stop editing", //NOI18N
                    new PropertyChangeEvent(source, property, oldValue, newValue));
        }
    }
}
