package siemens.DirXjdiscover.api.swing;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The scroll pane of the application.
 */
public class JxScrollPane extends JScrollPane {

    /**
     * Creates a scroll pane around a view.
     *
     * @param view the view
     */
    public JxScrollPane(Component view) {
        super(view);
    }
}
