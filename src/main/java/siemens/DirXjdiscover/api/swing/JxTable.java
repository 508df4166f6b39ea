package siemens.DirXjdiscover.api.swing;

import javax.swing.JTable;

/**
 * The table of the application; {@link #getModel()} returns the model that was set, unwrapped.
 */
public class JxTable extends JTable {

    /**
     * Creates an empty table.
     */
    public JxTable() {
    }
}
