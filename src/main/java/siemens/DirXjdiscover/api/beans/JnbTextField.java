package siemens.DirXjdiscover.api.beans;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;

/**
 * Text field with error handling: a mandatory field that is empty and every error set by index show the
 * error colours, the error descriptions as tool tip, and disable the buttons of the nearest
 * {@link siemens.DirXjdiscover.api.swing.ErrorHandlerPanel} (e.g. OK).
 */
public class JnbTextField extends JTextField {

    private final transient NodeBoundBeanSupport support = new NodeBoundBeanSupport(this, this::updateColors);

    /**
     * Creates an empty, optional text field.
     */
    public JnbTextField() {
        onTextChange(this, this::changed);
    }

    /**
     * Sets whether the field needs a value; an empty mandatory field is an error.
     */
    public void setMandatory(boolean mandatory) {
        support.setMandatory(mandatory);
        checkMandatory(support, this);
    }

    /**
     * Sets or clears the error with the given index.
     */
    public void setError(int index, boolean error) {
        support.setError(index, error);
    }

    /**
     * Sets the text describing the error with the given index; it is shown as tool tip while the error is set.
     */
    public void setErrorDescription(int index, String text) {
        support.setErrorDescription(index, text);
        String descriptions = support.getErrorDescriptions();
        if (descriptions != null) {
            setToolTipText(descriptions);
        }
    }

    /**
     * Returns the support that keeps the error state of this field; never null.
     */
    protected NodeBoundBeanSupport getNodeBoundBeanSupport() {
        return support;
    }

    /**
     * Shows the error state: error colours and descriptions while an error is set, else the normal colours.
     * Called whenever the error state changes.
     */
    protected void updateColors() {
        support.updateColors("TextField"); //NOI18N
    }

    /**
     * Called on every change of the text, also by {@code setText}; subclasses add their checks here.
     * This implementation does nothing.
     */
    protected void textChanged() {
    }

    @Override
    public void addNotify() {
        super.addNotify();
        support.reportErrors();
    }

    private void changed() {
        checkMandatory(support, this);
        textChanged();
    }

    /** Sets the mandatory error of a field (also of JnbPasswordField): set while it is mandatory and empty. */
    static void checkMandatory(NodeBoundBeanSupport support, JTextComponent field) {
        support.setError(NodeBoundBeanSupport.MANDATORY_ERROR,
                support.isMandatory() && field.getDocument().getLength() == 0);
    }

    /** Runs {@code onChange} on every change of the text of a field (also of JnbPasswordField). */
    static void onTextChange(JTextComponent field, Runnable onChange) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onChange.run();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onChange.run();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onChange.run();
            }
        });
    }
}
