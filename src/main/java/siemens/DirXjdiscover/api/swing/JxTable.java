package siemens.DirXjdiscover.api.swing;

import javax.swing.JTable;

/**
 * The table of the application.
 */
public class JxTable extends JTable {

    /**
     * Creates an empty table.
     */
    public JxTable() {
    }
}
