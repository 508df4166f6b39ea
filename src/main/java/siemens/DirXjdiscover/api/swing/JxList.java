package siemens.DirXjdiscover.api.swing;

import javax.swing.JList;

/**
 * The list of the application.
 */
public class JxList extends JList<Object> {

    /**
     * Creates an empty list.
     */
    public JxList() {
    }
}
