package siemens.DirXjdiscover.api.beans;

import siemens.DirXjdiscover.api.swing.JxLabel;

/**
 * Label of an input bean; {@link #setTextWithMnemonic(String)} takes the mnemonic from the character after
 * the marker {@code &} (as {@link JxLabel} does), and {@code setLabelFor} lets the mnemonic focus the bean.
 */
public class JnbLabel extends JxLabel {

    /**
     * Creates an empty label.
     */
    public JnbLabel() {
        super();
    }
}
