/*
 * Menu action, labelled from the "About" bundle entry, that opens an about dialog owned by the
 * application's main window. Every menu, popup and toolbar presenter it hands out gets one shared
 * mouse listener that records the modifier keys seen when the mouse is pressed on or enters that
 * component.
 */
package siemens.DirXjdiscover.core.actions;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.core.AboutDialog;

/**
 * Action that shows a <code>AboutDialog</code> dialog.
 */
public class AboutAction extends SystemAction {

    /**
     * Constructor.
     */
    public AboutAction() {
        initFromBundle("About");
    }


    public HelpCtx getHelpCtx() {
        return new HelpCtx(AboutAction.class);
    }

    public void actionPerformed(ActionEvent e) {
        // The main window is looked up on each invocation, so the dialog is parented to whichever
        // frame the window manager reports at that moment.
        JFrame mainWindow = TopManager.getDefault().getWindowManager().getMainWindow();
        AboutDialog aboutDialog = new AboutDialog(mainWindow);
        aboutDialog.show();
    }


    /**
     * Tracks the mouse event modifiers.
     */
    public JMenuItem getMenuPresenter() {
        // The listener is attached after the base class has built the item, so the item keeps all
        // of the base class setup.
        JMenuItem menuItem = super.getMenuPresenter();
        menuItem.addMouseListener(getModifersListener());
        return menuItem;
    }

    /**
     * Tracks the mouse event modifiers.
     */
    public JMenuItem getPopupPresenter() {
        JMenuItem menuItem = super.getPopupPresenter();
        menuItem.addMouseListener(getModifersListener());
        return menuItem;
    }

    /**
     * Tracks the mouse event modifiers.
     */
    public JComponent getToolbarPresenter() {
        JComponent c = super.getToolbarPresenter();
        c.addMouseListener(getModifersListener());
        return c;
    }

    /**
     * Creates the listener on first use and then reuses it for every presenter. It records
     * modifiers on entry as well as on press, so a value is stored before a click finishes.
     */
    private MouseListener getModifersListener() {
        if (modifiersListener == null) {
            modifiersListener = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    modifiers = e.getModifiers();
                }

                public void mouseEntered(MouseEvent e) {
                    modifiers = e.getModifiers();
                }
            };
        }
        return modifiersListener;
    }

    /**
     * Zero until the mouse first enters or is pressed on one of the presenters.
     */
    private int modifiers = 0;

    private MouseListener modifiersListener;
}
