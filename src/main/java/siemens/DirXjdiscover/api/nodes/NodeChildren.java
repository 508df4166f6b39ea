package siemens.DirXjdiscover.api.nodes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The children strategy of a {@link Node}: either a modifiable list of children
 * (the default of {@link Node#Node()}) or {@link #LEAF}, which holds no children.
 */
public class NodeChildren {

    /** Strategy of a node that cannot have children. */
    public static final NodeChildren LEAF = new NodeChildren(null);

    /* the children; null for LEAF */
    final List<Node> list;

    private NodeChildren(List<Node> list) {
        this.list = list;
    }

    /* a fresh modifiable list of children, one per node */
    static NodeChildren createDefault() {
        return new NodeChildren(new CopyOnWriteArrayList<>());
    }
}
