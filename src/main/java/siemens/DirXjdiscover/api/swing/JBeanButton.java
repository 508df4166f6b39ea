package siemens.DirXjdiscover.api.swing;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * A compact button, such as the "..." button beside an input field.
 */
public class JBeanButton extends JButton {

    /**
     * Creates the button.
     */
    public JBeanButton() {
        setMargin(new Insets(0, 2, 0, 2));
    }
}
