package siemens.DirXjdiscover.api.beans;

import javax.swing.JPasswordField;

import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;

/**
 * Password field that can be mandatory: while a mandatory field is empty it shows the error colours and
 * disables the buttons of the nearest {@link siemens.DirXjdiscover.api.swing.ErrorHandlerPanel} (e.g. OK).
 */
public class JnbPasswordField extends JPasswordField {

    private final transient NodeBoundBeanSupport support = new NodeBoundBeanSupport(this, this::updateColors);

    /**
     * Creates an empty, optional password field.
     */
    public JnbPasswordField() {
        JnbTextField.onTextChange(this, () -> JnbTextField.checkMandatory(support, this));
    }

    /**
     * Sets whether the field needs a value; an empty mandatory field is an error.
     */
    public void setMandatory(boolean mandatory) {
        support.setMandatory(mandatory);
        JnbTextField.checkMandatory(support, this);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        support.reportErrors();
    }

    private void updateColors() {
        support.updateColors("PasswordField"); //NOI18N
    }
}
