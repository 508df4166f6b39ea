/*
 * Tests NodeCustomizerPanel showing one CountNode. Saving writes the text field's value into the
 * count property, and reset puts the node's value back into the field. Text that cannot be parsed
 * disables buttons registered with the panel's error manager and makes save throw
 * SaveFailedException, leaving the node unchanged. Before each test the panel shows the node and
 * is made editable, and its one text field is found by a recursive search.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;

class NodeCustomizerPanelTest {

    /** A node with one int property. */
    public static class CountNode extends Node {

        /**
         * Starts at 1, so the reset and failed-save tests can tell the stored value from what was
         * typed.
         */
        private int count = 1;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public PropertyDescriptor[] getPropertyDescriptors() {
            try {
                return new PropertyDescriptor[] {new PropertyDescriptor("count", CountNode.class)};
            } catch (IntrospectionException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final CountNode node = new CountNode();
    private final NodeCustomizerPanel panel = new NodeCustomizerPanel(true);
    private JTextField field;

    @BeforeEach
    void showNode() {
        panel.setNodes(new Node[] {node}, false);
        panel.setEditable(true);
        // The first text field found depth-first; CountNode has one property, so this is the
        // editor of count.
        field = textFields(panel).get(0);
    }

    @Test
    void saveWritesTheEditedValue() throws Exception {
        field.setText("42");
        panel.save();
        assertEquals(42, node.getCount());
    }

    @Test
    void resetRestoresTheField() throws Exception {
        field.setText("7");
        // reset takes the value from the node, not from the field: "7" was never saved, so the
        // field goes back to "1".
        panel.reset();
        assertEquals("1", field.getText());
        assertEquals(1, node.getCount());
    }

    @Test
    void wrongInputDisablesRegisteredButtonAndSaveFails() {
        JButton save = new JButton();
        panel.getErrorManager().registerComponentForDisabling(save);
        // The error is seen as soon as the text changes, before any save, so the registered button
        // is disabled at once.
        field.setText("abc");
        assertFalse(save.isEnabled());
        assertThrows(SaveFailedException.class, panel::save);
        assertEquals(1, node.getCount());
        // A failed save leaves the wrong text in the field for the user to correct.
        assertEquals("abc", field.getText());
        // Valid text clears the error and enables the button again.
        field.setText("5");
        assertTrue(save.isEnabled());
    }

    /**
     * Collects JTextFields depth-first through nested containers; a text field is collected
     * without searching inside it.
     */
    private static List<JTextField> textFields(Container c) {
        List<JTextField> fields = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField f) {
                fields.add(f);
            } else if (child instanceof Container sub) {
                fields.addAll(textFields(sub));
            }
        }
        return fields;
    }
}
