package siemens.DirXjdiscover.api.nodes;

/**
 * Children of a node were added or removed; the source is the parent.
 */
public class NodeChildrenEvent extends NodeEvent {

    private final transient Node[] delta;

    /**
     * Creates the event.
     *
     * @param source the parent whose children changed
     * @param delta the added or removed children
     */
    public NodeChildrenEvent(Node source, Node[] delta) {
        super(source);
        this.delta = delta;
    }

    /**
     * Returns the added or removed children.
     *
     * @return the children (removed ones keep their own children)
     */
    public Node[] getDelta() {
        return delta;
    }
}
