package siemens.DirXjdiscover.api.swing;

import javax.swing.JPanel;

/**
 * The panel that holds the buttons of a dialog; the caller sets its layout.
 */
public class JButtonPanel extends JPanel {

    /**
     * Creates the panel.
     */
    public JButtonPanel() {
    }
}
