package siemens.DirXjdiscover.api.swing;

import javax.swing.JButton;

/**
 * A button that can take its mnemonic from its text.
 */
public class JxButton extends JButton {

    /**
     * Creates a button without text.
     */
    public JxButton() {
    }

    /**
     * Sets the text; a {@code &} marks the next character as the mnemonic and is not shown.
     *
     * @param text the text, e.g. {@code "&Edit"}
     */
    public void setTextWithMnemonic(String text) {
        int i = SwingUtil.mnemonicMarker(text);
        if (i < 0) {
            setText(text);
            return;
        }
        setText(text.substring(0, i) + text.substring(i + 1));
        setMnemonic(text.charAt(i + 1));
        setDisplayedMnemonicIndex(i);
    }
}
