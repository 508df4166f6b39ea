package siemens.DirXjdiscover.api.nodes;

import java.beans.PropertyChangeListener;

/**
 * Listener for the structural events of a {@link Node}. Being a PropertyChangeListener, it can also
 * be registered with {@link Node#addPropertyChangeListener(PropertyChangeListener)}.
 */
public interface NodeListener extends PropertyChangeListener {

    /**
     * Children were added; the source is the parent, the delta holds the added children.
     *
     * @param e the event
     */
    void childrenAdded(NodeChildrenEvent e);

    /**
     * Children were removed; the source is the parent, the delta holds the removed children.
     *
     * @param e the event
     */
    void childrenRemoved(NodeChildrenEvent e);

    /**
     * The order of the children changed; the source is the parent.
     *
     * @param e the event
     */
    void childrenReordered(NodeReorderEvent e);

    /**
     * The node was destroyed.
     *
     * @param e the event
     */
    void nodeDestroyed(NodeEvent e);

    /**
     * The node is about to drop its loaded children.
     *
     * @param e the event
     */
    void vetoableUnloadChildren(NodeEvent e);
}
