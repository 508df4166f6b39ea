package siemens.DirXjdiscover.api.nodes;

/**
 * The order of the children of a node changed; the source is the parent.
 */
public class NodeReorderEvent extends NodeEvent {

    /**
     * Creates the event.
     *
     * @param source the parent whose children were reordered
     */
    public NodeReorderEvent(Node source) {
        super(source);
    }
}
