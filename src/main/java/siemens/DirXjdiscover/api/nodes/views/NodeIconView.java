package siemens.DirXjdiscover.api.nodes.views;

import javax.swing.JList;

/**
 * Shows the children of a root node as large icons with their names below, in rows that wrap
 * with the width of the view. Follows the child events of the root.
 */
public class NodeIconView extends NodeListView {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty icon view.
     */
    public NodeIconView() {
        JList<?> list = getList();
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setVisibleRowCount(-1);
        setCellRenderer(new NodeListCellRenderer(false));
    }
}
