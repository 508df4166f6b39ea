package siemens.DirXjdiscover.api.swing;

import javax.swing.JLabel;

/**
 * A label that can take its mnemonic from its text; with {@link #setLabelFor} the mnemonic focuses that component.
 */
public class JxLabel extends JLabel {

    /**
     * Creates a label without text.
     */
    public JxLabel() {
    }

    /**
     * Sets the text; a {@code &} marks the next character as the mnemonic and is not shown.
     *
     * @param text the text, e.g. {@code "&Password:"}
     */
    public void setTextWithMnemonic(String text) {
        int i = SwingUtil.mnemonicMarker(text);
        if (i < 0) {
            setText(text);
            return;
        }
        setText(text.substring(0, i) + text.substring(i + 1));
        setDisplayedMnemonic(text.charAt(i + 1));
        setDisplayedMnemonicIndex(i);
    }
}
