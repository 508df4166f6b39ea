package siemens.DirXjdiscover.api.nodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The names of the nodes from a root (excluded) down to a node. Names may be any strings
 * (e.g. URLs). Two paths are equal when their name sequences are equal.
 */
public class NodeNamePath {

    /* the names, from the first node below the root down to the node */
    final List<String> names;

    /**
     * Records the path of a node.
     *
     * @param node the node
     * @param root the root the path starts below; if null or no ancestor, the path starts with the
     *        topmost ancestor
     */
    public NodeNamePath(Node node, Node root) {
        List<String> list = new ArrayList<>();
        for (Node n = node; n != null && n != root; n = n.getParent()) {
            list.add(n.getName());
        }
        Collections.reverse(list);
        names = Collections.unmodifiableList(list);
    }

    /**
     * Compares the name sequences.
     *
     * @param obj the other object
     * @return true for a path with the same names
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof NodeNamePath other) && names.equals(other.names);
    }

    /**
     * Returns the hash code of the name sequence.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return names.hashCode();
    }
}
