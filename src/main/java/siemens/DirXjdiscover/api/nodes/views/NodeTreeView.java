package siemens.DirXjdiscover.api.nodes.views;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.nodes.NodeReorderEvent;

/**
 * Shows a root node with its subtree (a JTree in a scroll pane). Follows the child and property events of
 * every node it has shown. Cells show the display name with the 16x16 icon of the node.
 */
public class NodeTreeView extends AbstractNodeView {

    private static final long serialVersionUID = 1L;

    private final JTree tree;

    private NodeTreeModel model = new NodeTreeModel(null);

    /**
     * Creates an empty tree view.
     */
    public NodeTreeView() {
        this(new JTree((TreeModel) null));
    }

    private NodeTreeView(JTree tree) {
        super(tree);
        this.tree = tree;
        tree.setModel(model);
        tree.setCellRenderer(new NodeTreeCellRenderer());
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.addTreeSelectionListener(e -> fireSelectionChanged(getSelectedNodes()));
    }

    @Override
    public Node getRoot() {
        return model.root;
    }

    /**
     * Shows the given root with its subtree.
     *
     * @param root the new root, or null for an empty tree
     */
    @Override
    public void setRoot(Node root) {
        model.dispose();
        model = new NodeTreeModel(root);
        tree.setModel(model);
    }

    /**
     * Selects the given nodes and expands their parents; nodes outside the root's subtree are ignored.
     *
     * @param nodes the nodes to select; null or empty clears the selection
     */
    @Override
    public void setSelectedNodes(Node[] nodes) {
        runAdjusting(() -> {
            tree.clearSelection();
            if (nodes == null) {
                return;
            }
            TreePath first = null;
            for (Node node : nodes) {
                TreePath path = model.pathTo(node);
                if (path != null) {
                    tree.addSelectionPath(path);
                    if (first == null) {
                        first = path;
                    }
                }
            }
            if (first != null) {
                tree.scrollPathToVisible(first);
            }
        });
    }

    /**
     * Shows or hides the root node.
     *
     * @param visible true to show it
     */
    public void setRootVisible(boolean visible) {
        tree.setRootVisible(visible);
    }

    /**
     * Shows or hides the expand handles of the top level nodes.
     *
     * @param show true to show them
     */
    public void setShowsRootHandles(boolean show) {
        tree.setShowsRootHandles(show);
    }

    /**
     * Sets the selection mode.
     *
     * @param mode a {@link javax.swing.tree.TreeSelectionModel} mode constant
     */
    public void setSelectionMode(int mode) {
        tree.getSelectionModel().setSelectionMode(mode);
    }

    /**
     * Switches the large model optimisation of the tree.
     *
     * @param large true for large trees
     */
    public void setLargeModel(boolean large) {
        tree.setLargeModel(large);
    }

    /**
     * Expands the node shown in the given row.
     *
     * @param row the row index
     */
    public void expandRow(int row) {
        tree.expandRow(row);
    }

    /**
     * Selects the given row; fires a selection event.
     *
     * @param row the row index
     */
    public void setSelectionRow(int row) {
        tree.setSelectionRow(row);
    }

    /**
     * Expands every node of the tree, loading the children of all nodes.
     */
    public void expandAll() {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /**
     * Collapses every node of the tree; a visible root stays expanded.
     */
    public void collapseAll() {
        int last = tree.isRootVisible() ? 1 : 0;
        for (int row = tree.getRowCount() - 1; row >= last; row--) {
            tree.collapseRow(row);
        }
    }

    private Node[] getSelectedNodes() {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null) {
            return Node.EMPTY_ARRAY;
        }
        return Arrays.stream(paths).map(p -> (Node) p.getLastPathComponent()).toArray(Node[]::new);
    }

    /**
     * Tree model over nodes. It keeps the children of each node it has handed out, listens to those nodes
     * and turns their child events into tree model events.
     */
    private static final class NodeTreeModel implements TreeModel {

        private final Node root;

        /** Children as last handed out to the tree, per node. */
        private final Map<Node, Node[]> children = new IdentityHashMap<>();

        private final EventListenerList listeners = new EventListenerList();

        private final NodeListener nodeListener = new NodeAdapter() {
            @Override
            public void childrenAdded(NodeChildrenEvent e) {
                onEdt(() -> childrenChanged((Node) e.getSource()));
            }

            @Override
            public void childrenRemoved(NodeChildrenEvent e) {
                onEdt(() -> childrenChanged((Node) e.getSource()));
            }

            @Override
            public void childrenReordered(NodeReorderEvent e) {
                onEdt(() -> childrenChanged((Node) e.getSource()));
            }

            @Override
            public void propertyChange(PropertyChangeEvent e) {
                onEdt(() -> nodeChanged((Node) e.getSource()));
            }
        };

        private boolean disposed;

        NodeTreeModel(Node root) {
            this.root = root;
        }

        /** Stops listening to the nodes. */
        void dispose() {
            disposed = true;
            for (Node node : children.keySet()) {
                unlisten(node);
            }
            children.clear();
        }

        @Override
        public Object getRoot() {
            return root;
        }

        @Override
        public Object getChild(Object parent, int index) {
            return childrenOf((Node) parent)[index];
        }

        @Override
        public int getChildCount(Object parent) {
            return childrenOf((Node) parent).length;
        }

        @Override
        public boolean isLeaf(Object node) {
            return ((Node) node).isLeaf() || childrenOf((Node) node).length == 0;
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            // cells are not editable
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            if (parent == null || child == null) {
                return -1;
            }
            return indexOf(childrenOf((Node) parent), child);
        }

        @Override
        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(TreeModelListener.class, l);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(TreeModelListener.class, l);
        }

        /** Returns the path from the root to node, or null when node is not in the root's subtree. */
        TreePath pathTo(Node node) {
            Deque<Node> nodes = new ArrayDeque<>();
            for (Node n = node; n != null; n = n.getParent()) {
                nodes.addFirst(n);
                if (n == root) {
                    return new TreePath(nodes.toArray());
                }
            }
            return null;
        }

        private Node[] childrenOf(Node parent) {
            Node[] nodes = children.get(parent);
            if (nodes == null) {
                nodes = parent.getChildren();
                children.put(parent, nodes);
                if (!disposed) {
                    parent.addNodeListener(nodeListener);
                    parent.addPropertyChangeListener(nodeListener);
                }
            }
            return nodes;
        }

        private void unlisten(Node node) {
            node.removeNodeListener(nodeListener);
            node.removePropertyChangeListener(nodeListener);
        }

        /** Forgets a removed node and the nodes below it. */
        private void forget(Node node) {
            Node[] nodes = children.remove(node);
            if (nodes != null) {
                unlisten(node);
                for (Node child : nodes) {
                    forget(child);
                }
            }
        }

        /** Compares the kept children of parent with its current ones and fires the differences. */
        private void childrenChanged(Node parent) {
            Node[] old = children.get(parent);
            TreePath path = pathTo(parent);
            if (disposed || old == null || path == null) {
                return;
            }
            Node[] now = parent.getChildren();
            List<Node> kept = new ArrayList<>();
            List<Integer> removed = new ArrayList<>();
            for (int i = 0; i < old.length; i++) {
                if (indexOf(now, old[i]) >= 0) {
                    kept.add(old[i]);
                } else {
                    removed.add(i);
                }
            }
            List<Integer> added = new ArrayList<>();
            List<Node> nowKept = new ArrayList<>();
            for (int i = 0; i < now.length; i++) {
                if (indexOf(old, now[i]) >= 0) {
                    nowKept.add(now[i]);
                } else {
                    added.add(i);
                }
            }
            if (!kept.equals(nowKept)) {
                // reordered: rebuild the subtree below parent
                for (Node child : old) {
                    forget(child);
                }
                children.put(parent, now);
                fire(new TreeModelEvent(this, path), TreeModelListener::treeStructureChanged);
                return;
            }
            if (!removed.isEmpty()) {
                children.put(parent, kept.toArray(Node.EMPTY_ARRAY));
                Object[] removedNodes = removed.stream().map(i -> old[i]).toArray();
                for (Object child : removedNodes) {
                    forget((Node) child);
                }
                fire(new TreeModelEvent(this, path, toArray(removed), removedNodes),
                        TreeModelListener::treeNodesRemoved);
            }
            if (!added.isEmpty()) {
                children.put(parent, now);
                Object[] addedNodes = added.stream().map(i -> now[i]).toArray();
                fire(new TreeModelEvent(this, path, toArray(added), addedNodes), TreeModelListener::treeNodesInserted);
            }
        }

        /** Fires a change of a node's own look (name, icon). */
        private void nodeChanged(Node node) {
            if (disposed) {
                return;
            }
            if (node == root) {
                fire(new TreeModelEvent(this, new TreePath(root), null, null), TreeModelListener::treeNodesChanged);
                return;
            }
            Node parent = node.getParent();
            Node[] siblings = parent == null ? null : children.get(parent);
            TreePath path = parent == null ? null : pathTo(parent);
            int index = siblings == null ? -1 : indexOf(siblings, node);
            if (path != null && index >= 0) {
                fire(new TreeModelEvent(this, path, new int[] {index}, new Object[] {node}),
                        TreeModelListener::treeNodesChanged);
            }
        }

        private void fire(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> kind) {
            for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
                kind.accept(l, e);
            }
        }

        private static int[] toArray(List<Integer> indices) {
            return indices.stream().mapToInt(Integer::intValue).toArray();
        }
    }

    /** Shows the display name, the 16x16 icon and the short description of a node. */
    private static final class NodeTreeCellRenderer extends DefaultTreeCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if (value instanceof Node node) {
                setText(node.getDisplayName());
                setToolTipText(node.getShortDescription());
                Icon icon = node.getIcon(BeanInfo.ICON_COLOR_16x16);
                if (icon != null) {
                    setIcon(icon);
                }
            }
            return this;
        }
    }
}
