/*
 * Action that shows the profile selection dialog and, when it ends with OK, opens the chosen
 * profile through the profile manager. If opening fails with an I/O error, an error box names that
 * profile.
 */
package siemens.DirXjdiscover.core.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.profiles.ProfileManager;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.core.profiles.SelectProfileDialog;

/**
 * Action that shows a profile selecting dialog, <code>SelectProfileDialog</code>,
 * and activates selected profile.
 */
public class SelectProfileAction extends SystemAction {


    /**
     * Constructor.
     */
    public SelectProfileAction() {
        initFromBundle("SelectProfile");
    }


    public HelpCtx getHelpCtx() {
        return new HelpCtx(SelectProfileAction.class);
    }

    /**
     * Shows profile dialog and activates selected profile.
     */
    public void actionPerformed(ActionEvent e) {
        //create dialog
        Window owner = getSourceWindow(e);
        // The dialog, and any error box below, is owned by the window that the event came from.
        SelectProfileDialog dlg = SelectProfileDialog.newDialog(owner);
        // The return status is read right after show, so this relies on show returning only once
        // the dialog is closed.
        dlg.show();
        // Cancel, or any other status, leaves the current profile untouched.
        if (dlg.getReturnStatus() == SelectProfileDialog.RET_OK) {
            //open profile
            ProfileManager profileManager = TopManager.getDefault().getProfileManager();
            try {
                profileManager.openProfile(dlg.getActiveProfileName());
            } catch (IOException ex) {
                // Only IOException is caught here; the message quotes the profile name from the
                // dialog.
                JMessageBox.showErrorDialog(owner, "Open profile \"" + dlg.getActiveProfileName() + "\" failed.");
            }
        }
    }
}
