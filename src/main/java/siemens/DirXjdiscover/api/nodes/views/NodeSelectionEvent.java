package siemens.DirXjdiscover.api.nodes.views;

import java.util.EventObject;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Tells that the selection of a node view changed; carries the full new selection.
 */
public class NodeSelectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Node[] nodes;

    /**
     * Creates the event.
     *
     * @param source the view whose selection changed
     * @param nodes the selected nodes, in view order; null is taken as none
     */
    public NodeSelectionEvent(Object source, Node[] nodes) {
        super(source);
        this.nodes = nodes == null ? Node.EMPTY_ARRAY : nodes.clone();
    }

    /**
     * Returns the full new selection.
     *
     * @return the selected nodes; an empty array when nothing is selected
     */
    public Node[] getNodes() {
        return nodes.clone();
    }
}
