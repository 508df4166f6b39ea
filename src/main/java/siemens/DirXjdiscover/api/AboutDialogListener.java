package siemens.DirXjdiscover.api;

import java.util.EventListener;

import javax.swing.JTabbedPane;

/**
 * Listener told when the About dialog is created, e.g. to add tabs.
 */
public interface AboutDialogListener extends EventListener {

    /**
     * Called when the About dialog is created.
     *
     * @param tabbedPane the tabbed pane of the dialog
     */
    void aboutDialogCreated(JTabbedPane tabbedPane);
}
