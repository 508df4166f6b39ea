/*
 * Menu action, labelled from the "Exit" bundle entry, that ends the application through the top
 * manager.
 */
package siemens.DirXjdiscover.core.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Action that ends this application.
 */
public class ExitAction extends SystemAction {

    /**
     * Constructor.
     */
    public ExitAction() {
        initFromBundle("Exit");
    }


    public HelpCtx getHelpCtx() {
        return new HelpCtx(ExitAction.class);
    }

    /**
     * Ends this application.
     */
    public void actionPerformed(ActionEvent e) {
        // All shutdown work is left to the top manager; this action holds no state of its own.
        TopManager.getDefault().exit();
    }
}
