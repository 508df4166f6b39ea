package siemens.DirXjdiscover.api.nodes;

import java.awt.EventQueue;

/**
 * Static node operations.
 */
public final class NodeOp {

    /** Callback receiving one node. */
    public interface NodeRunnable {

        /**
         * Receives the node.
         *
         * @param node the node, or null
         */
        void run(Node node);
    }

    /** Callback receiving several nodes. */
    public interface NodesRunnable {

        /**
         * Receives the nodes.
         *
         * @param nodes the nodes, never null
         */
        void run(Node[] nodes);
    }

    private NodeOp() {
    }

    /**
     * Finds the node of a name path by walking <code>getChild(name)</code> from the root.
     *
     * @param path the path
     * @param root the root the path starts below
     * @return the node, or null when the root is null or a step is missing
     */
    public static Node path2node(NodeNamePath path, Node root) {
        Node node = root;
        for (int i = 0; node != null && i < path.names.size(); i++) {
            node = node.getChild(path.names.get(i));
        }
        return node;
    }

    /**
     * Finds the node of a name path like {@link #path2node(NodeNamePath, Node)} and passes it to
     * the callback exactly once, always later on the event dispatch thread, never synchronously.
     *
     * @param path the path
     * @param root the root the path starts below
     * @param callback receives the node or null
     */
    public static void path2nodeAsync(NodeNamePath path, Node root, NodeRunnable callback) {
        EventQueue.invokeLater(() -> callback.run(path2node(path, root)));
    }
}
