package siemens.DirXjdiscover.api.nodes.views;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Shows the children of a root node as table rows (a JTable in a scroll pane). Follows the child events
 * of the root.
 * <p>
 * Columns come from the config node: each child with a {@code property} string gives a column headed by
 * its display name that shows that property of the row nodes. Without such children there is one "Name"
 * column of display names. The first column also shows the node icons. Column widths the user sets are
 * kept in the given settings, under the key prefix.
 */
public class NodeTableView extends AbstractRowNodeView {

    private static final long serialVersionUID = 1L;

    private static final String WIDTH_KEY = "column%d.width"; //NOI18N

    private final JTable table;

    private final NodeTableModel model;

    private Settings settings;

    private String settingsKeyPrefix = "";

    /**
     * Creates an empty table view with the single "Name" column.
     */
    public NodeTableView() {
        this(new JTable(new NodeTableModel()));
    }

    private NodeTableView(JTable table) {
        super(table, table.getSelectionModel());
        this.table = table;
        this.model = (NodeTableModel) table.getModel();
        model.view = this;
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.setDefaultRenderer(Object.class, new IconCellRenderer());
        table.getColumnModel().addColumnModelListener(new WidthSaver());
    }

    /**
     * Sets the settings that keep the column widths.
     *
     * @param settings the settings, or null to keep nothing
     */
    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Sets the prefix of the settings keys of this table.
     *
     * @param prefix the key prefix, e.g. ""
     */
    public void setSettingsKeyPrefix(String prefix) {
        this.settingsKeyPrefix = prefix == null ? "" : prefix;
    }

    /**
     * Builds the columns from the config node and applies the widths kept in the settings.
     *
     * @param configNode the node whose children describe the columns, or null for the "Name" column
     */
    public void setConfigNode(Node configNode) {
        List<Node> columns = new ArrayList<>();
        if (configNode != null) {
            for (Node child : configNode.getChildren()) {
                if (child.getPropertyString("property") != null) { //NOI18N
                    columns.add(child);
                }
            }
        }
        model.columns = columns;
        model.fireTableStructureChanged();
        if (settings != null) {
            TableColumnModel columnModel = table.getColumnModel();
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                int width = settings.getInt(widthKey(i), -1);
                if (width > 0) {
                    columnModel.getColumn(i).setPreferredWidth(width);
                }
            }
        }
    }

    /**
     * Would let a row be selected temporarily (for a popup menu) without a selection event. The table
     * has no popup menu, so this does nothing.
     *
     * @param enabled the flag
     */
    public void setTemporarySelectionEnabled(boolean enabled) {
        // no popup menu: nothing to enable
    }

    /**
     * Shows or hides the horizontal grid lines.
     *
     * @param show true to show them
     */
    public void setShowHorizontalLines(boolean show) {
        table.setShowHorizontalLines(show);
    }

    /**
     * Shows or hides the vertical grid lines.
     *
     * @param show true to show them
     */
    public void setShowVerticalLines(boolean show) {
        table.setShowVerticalLines(show);
    }

    /**
     * Returns the number of error placeholder rows. The table has none, so this is always 0.
     *
     * @return 0
     */
    public int getErrorNodeCount() {
        return 0;
    }

    @Override
    void fireRowsChanged(int oldCount) {
        model.fireTableDataChanged();
    }

    @Override
    void ensureRowVisible(int index) {
        table.scrollRectToVisible(table.getCellRect(index, 0, true));
    }

    private String widthKey(int column) {
        return settingsKeyPrefix + String.format(WIDTH_KEY, column);
    }

    /** Reads a property of a node as text: through its descriptor, else as a plain property string. */
    private static String getPropertyText(Node node, String property) {
        for (PropertyDescriptor pd : node.getPropertyDescriptors()) {
            if (pd.getName().equals(property) && pd.getReadMethod() != null) {
                try {
                    Object value = pd.getReadMethod().invoke(node);
                    return value == null ? "" : value.toString();
                } catch (ReflectiveOperationException e) {
                    return "";
                }
            }
        }
        String text = node.getPropertyString(property);
        return text == null ? "" : text;
    }

    /** Table model over the rows of the view. */
    private static final class NodeTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private NodeTableView view;

        /** Column nodes; empty for the single "Name" column. */
        private List<Node> columns = List.of();

        @Override
        public int getRowCount() {
            return view == null ? 0 : view.getNodeCount();
        }

        @Override
        public int getColumnCount() {
            return columns.isEmpty() ? 1 : columns.size();
        }

        @Override
        public String getColumnName(int column) {
            return columns.isEmpty()
                    ? BundleUtil.getString(NodeTableView.class, "NodeTableView.name") //NOI18N
                    : columns.get(column).getDisplayName();
        }

        @Override
        public Object getValueAt(int row, int column) {
            Node node = view.getNodeAt(row);
            return columns.isEmpty()
                    ? node.getDisplayName()
                    : getPropertyText(node, columns.get(column).getPropertyString("property")); //NOI18N
        }
    }

    /** Shows the node icon in the first column. */
    private final class IconCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
            setIcon(column == 0 ? getNodeAt(t.convertRowIndexToModel(row)).getIcon(BeanInfo.ICON_COLOR_16x16) : null);
            return this;
        }
    }

    /** Writes the column widths to the settings while the user resizes a column. */
    private final class WidthSaver implements TableColumnModelListener {

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            if (settings == null || table.getTableHeader().getResizingColumn() == null) {
                return;
            }
            TableColumnModel columnModel = table.getColumnModel();
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn column = columnModel.getColumn(i);
                settings.setInt(widthKey(i), column.getWidth());
            }
        }

        @Override
        public void columnAdded(TableColumnModelEvent e) {
            // widths are applied in setConfigNode
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
            // nothing kept per removed column
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
            // columns cannot be moved
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
            // not a width change
        }
    }
}
