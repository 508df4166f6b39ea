package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

/**
 * An action that delegates to an exchangeable {@link ActionPerformer}. It is enabled only while a performer is set;
 * its owner may narrow that further with {@code setEnabled}.
 */
public abstract class CallbackSystemAction extends SystemAction {

    private transient ActionPerformer performer;

    /**
     * Creates the action, disabled until a performer is set.
     */
    protected CallbackSystemAction() {
        setEnabled(false);
    }

    /**
     * Sets the performer; null disables the action, a performer enables it.
     *
     * @param performer the performer or null
     */
    public void setActionPerformer(ActionPerformer performer) {
        this.performer = performer;
        setEnabled(performer != null);
    }

    /**
     * Calls the performer, if one is set.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        var p = performer;
        if (p != null) {
            p.performAction(e, this);
        }
    }
}
