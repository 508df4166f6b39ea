package siemens.DirXjdiscover.api.nodes;

import java.beans.PropertyChangeEvent;

/**
 * A {@link NodeListener} whose methods do nothing; subclasses override what they need.
 */
public class NodeAdapter implements NodeListener {

    /** Creates the adapter. */
    public NodeAdapter() {
    }

    /** Does nothing. */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
    }

    /** Does nothing. */
    @Override
    public void childrenAdded(NodeChildrenEvent e) {
    }

    /** Does nothing. */
    @Override
    public void childrenRemoved(NodeChildrenEvent e) {
    }

    /** Does nothing. */
    @Override
    public void childrenReordered(NodeReorderEvent e) {
    }

    /** Does nothing. */
    @Override
    public void nodeDestroyed(NodeEvent e) {
    }

    /** Does nothing. */
    @Override
    public void vetoableUnloadChildren(NodeEvent e) {
    }
}
