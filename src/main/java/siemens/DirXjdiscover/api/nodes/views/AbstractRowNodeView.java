package siemens.DirXjdiscover.api.nodes.views;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.nodes.NodeReorderEvent;

/**
 * Common part of the views that show one row per child of the root (list, icons, table).
 * Follows the child events of the root and keeps the selected nodes across changes.
 */
abstract class AbstractRowNodeView extends AbstractNodeView {

    private static final long serialVersionUID = 1L;

    private final ListSelectionModel selectionModel;

    private Node root;

    /** The children of the root as the view shows them. */
    private Node[] rows = Node.EMPTY_ARRAY;

    private final NodeListener rootListener = new NodeAdapter() {
        @Override
        public void childrenAdded(NodeChildrenEvent e) {
            onEdt(AbstractRowNodeView.this::reload);
        }

        @Override
        public void childrenRemoved(NodeChildrenEvent e) {
            onEdt(AbstractRowNodeView.this::reload);
        }

        @Override
        public void childrenReordered(NodeReorderEvent e) {
            onEdt(AbstractRowNodeView.this::reload);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // a child's name or icon changed
            onEdt(AbstractRowNodeView.this::repaint);
        }
    };

    AbstractRowNodeView(JComponent view, ListSelectionModel selectionModel) {
        super(view);
        this.selectionModel = selectionModel;
        selectionModel.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                fireSelectionChanged(getSelectedNodes());
            }
        });
    }

    /** Tells the Swing model that the rows changed; the old row count is given. */
    abstract void fireRowsChanged(int oldCount);

    /** Scrolls the row at index into view. */
    abstract void ensureRowVisible(int index);

    @Override
    public Node getRoot() {
        return root;
    }

    /**
     * Shows the children of the given root and follows its child events.
     *
     * @param root the new root, or null for an empty view
     */
    @Override
    public void setRoot(Node root) {
        if (this.root != null) {
            this.root.removeNodeListener(rootListener);
            this.root.removeChildrenPropertyChangeListener(rootListener);
        }
        this.root = root;
        if (root != null) {
            root.addNodeListener(rootListener);
            root.addChildrenPropertyChangeListener(rootListener);
        }
        reload();
    }

    @Override
    public void setSelectedNodes(Node[] nodes) {
        runAdjusting(() -> select(nodes));
    }

    /**
     * Returns the number of rows, i.e. of children of the root.
     *
     * @return the row count
     */
    public int getNodeCount() {
        return rows.length;
    }

    /**
     * Returns the number of selected rows.
     *
     * @return the selected row count
     */
    public int getSelectedNodeCount() {
        return getSelectedNodes().length;
    }

    /**
     * Selects all rows (as far as the selection mode allows) and fires a selection event.
     */
    public void selectAll() {
        if (rows.length > 0) {
            selectionModel.setSelectionInterval(0, rows.length - 1);
        }
    }

    /**
     * Sets the selection mode.
     *
     * @param mode a {@link ListSelectionModel} mode constant
     */
    public void setSelectionMode(int mode) {
        selectionModel.setSelectionMode(mode);
    }

    /**
     * Returns the row index of a node.
     *
     * @param node the node
     * @return its index, or -1 when the view does not show it
     */
    public int getIndexOfNode(Node node) {
        return indexOf(rows, node);
    }

    /** Returns the node of a row. */
    Node getNodeAt(int index) {
        return rows[index];
    }

    /** Re-reads the children of the root; fires a selection event when selected nodes vanished. */
    private void reload() {
        Node[] selected = getSelectedNodes();
        int oldCount = rows.length;
        rows = root == null ? Node.EMPTY_ARRAY : root.getChildren();
        runAdjusting(() -> {
            fireRowsChanged(oldCount);
            select(selected);
        });
        Node[] now = getSelectedNodes();
        if (!Arrays.equals(selected, now)) {
            fireSelectionChanged(now);
        }
    }

    private Node[] getSelectedNodes() {
        return Arrays.stream(selectionModel.getSelectedIndices())
                .filter(i -> i < rows.length)
                .mapToObj(i -> rows[i])
                .toArray(Node[]::new);
    }

    private void select(Node[] nodes) {
        selectionModel.clearSelection();
        if (nodes == null) {
            return;
        }
        int first = -1;
        for (Node node : nodes) {
            int index = getIndexOfNode(node);
            if (index >= 0) {
                selectionModel.addSelectionInterval(index, index);
                if (first < 0) {
                    first = index;
                }
            }
        }
        if (first >= 0) {
            ensureRowVisible(first);
        }
    }
}
