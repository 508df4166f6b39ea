/*
 * Tests JBaseDialog through a minimal subclass. initComponents runs from the base constructor, so
 * the field exists when the subclass constructor finishes. Clicking OK gives return status 1, and
 * Cancel gives 0.
 */
package siemens.DirXjdiscover.api.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JBaseDialogTest {

    /** A minimal dialog; its field is created in initComponents, which the base constructor calls. */
    private static class TestDialog extends JBaseDialog {

        /**
         * No initializer on purpose: an initializer would run after super() returns and overwrite
         * what initComponents set.
         */
        private JTextField field;

        TestDialog() {
            super((Frame) null, false);
        }

        @Override
        protected void initComponents() {
            field = new JTextField(10);
            // contentPanel comes from the base class and already exists when initComponents is
            // called.
            contentPanel.add(field, new GridBagConstraints());
        }
    }

    @Test
    void okReturnsOneAndCancelReturnsZero() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TestDialog dialog = new TestDialog();
            // Shows the field was created and placed during construction.
            assertEquals(dialog.contentPanel, dialog.field.getParent());
            dialog.setVisible(true);
            dialog.okButton.doClick();
            assertEquals(1, dialog.getReturnStatus());
            dialog.setVisible(true);
            dialog.cancelButton.doClick();
            assertEquals(0, dialog.getReturnStatus());
        });
    }
}
