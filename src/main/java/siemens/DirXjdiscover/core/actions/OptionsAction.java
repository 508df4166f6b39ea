/*
 * Menu action, labelled from the "Options" bundle entry, that opens an options dialog owned by the
 * application's main window.
 */
package siemens.DirXjdiscover.core.actions;

import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.core.dialogs.OptionsDialog;

/**
 * Action that shows a <code>OptionsDialog</code> dialog.
 */
public class OptionsAction extends SystemAction {

    /**
     * Constructor.
     */
    public OptionsAction() {
        initFromBundle("Options");
    }


    /**
     * Help for this action is looked up by its class.
     */
    public HelpCtx getHelpCtx() {
        return new HelpCtx(OptionsAction.class);
    }

    public void actionPerformed(ActionEvent e) {
        //dialog
        JFrame mainWindow = TopManager.getDefault().getWindowManager().getMainWindow();
        // A new dialog is built on every invocation and is not kept afterwards, so each opening
        // starts from its own construction.
        OptionsDialog optionsDialog = new OptionsDialog(mainWindow);
        optionsDialog.show();
    }


    private int modifiers = 0;

    private MouseListener modifiersListener;
}
