package siemens.DirXjdiscover.api.nodes.views;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Shows the children of a root node as a list (a JList in a scroll pane), rendered with a
 * {@link NodeListCellRenderer}. Follows the child events of the root.
 */
public class NodeListView extends AbstractRowNodeView {

    private static final long serialVersionUID = 1L;

    private final NodeListModel model;

    private final JList<Node> list;

    /**
     * Creates an empty list view.
     */
    public NodeListView() {
        this(new JList<>(new NodeListModel()));
    }

    private NodeListView(JList<Node> list) {
        super(list, list.getSelectionModel());
        this.list = list;
        this.model = (NodeListModel) list.getModel();
        model.view = this;
        list.setCellRenderer(new NodeListCellRenderer());
    }

    /**
     * Sets the renderer of the list cells.
     *
     * @param renderer the renderer, e.g. a {@link NodeListCellRenderer}
     */
    public void setCellRenderer(ListCellRenderer<? super Node> renderer) {
        list.setCellRenderer(renderer);
    }

    /**
     * Returns the inner list, for subclasses that tune its look.
     *
     * @return the list
     */
    protected JList<Node> getList() {
        return list;
    }

    @Override
    void fireRowsChanged(int oldCount) {
        model.fireRowsChanged(oldCount, getNodeCount());
    }

    @Override
    void ensureRowVisible(int index) {
        list.ensureIndexIsVisible(index);
    }

    /** List model over the rows of the view. */
    private static final class NodeListModel extends AbstractListModel<Node> {

        private static final long serialVersionUID = 1L;

        private NodeListView view;

        @Override
        public int getSize() {
            return view == null ? 0 : view.getNodeCount();
        }

        @Override
        public Node getElementAt(int index) {
            return view.getNodeAt(index);
        }

        void fireRowsChanged(int oldCount, int newCount) {
            if (oldCount > 0) {
                fireIntervalRemoved(this, 0, oldCount - 1);
            }
            if (newCount > 0) {
                fireIntervalAdded(this, 0, newCount - 1);
            }
        }
    }
}
