package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

/**
 * Performs a callback action on behalf of the component that currently handles it.
 */
public interface ActionPerformer {

    /**
     * Performs the action.
     *
     * @param e      the event that triggered the action (may be null)
     * @param action the action being performed
     */
    void performAction(ActionEvent e, SystemAction action);
}
