package siemens.DirXjdiscover.api.nodes;

import java.util.EventObject;

/**
 * An event of a {@link Node}; the source is the node.
 */
public class NodeEvent extends EventObject {

    /**
     * Creates the event.
     *
     * @param source the node the event is about
     */
    public NodeEvent(Node source) {
        super(source);
    }
}
