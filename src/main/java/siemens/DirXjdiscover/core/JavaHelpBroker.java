/*
 * Extends the JavaHelp default broker. It titles the help window after the main window, falling
 * back to "Help", and gives it a help icon. The first time help is displayed or a help ID is set,
 * it shows a modal loading dialog. showLoadingDialog starts a background thread that runs
 * initPresentation and then hides the dialog on the event thread. Because the modal show blocks
 * the caller until that happens, the superclass call runs only after the presentation is
 * initialized. The initialized flag is static, so only the first such call in the JVM, across all
 * instances, shows the dialog.
 */
package siemens.DirXjdiscover.core;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.help.DefaultHelpBroker;
import javax.help.InvalidHelpSetContextException;
import javax.help.Map;
import javax.help.WindowPresentation;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Trace;

public class JavaHelpBroker extends DefaultHelpBroker {
    static boolean initialized = false;

    /**
     * Non-null only while the loading dialog is up; hideLoadingDialog clears it.
     */
    private JDialog dialog;       

    public void initPresentation() {
        super.initPresentation();
        WindowPresentation presentation = getWindowPresentation();
        if(null != presentation) {
            presentation.setTitle(TopManager.getDefault().getWindowManager().getMainWindow() != null ?
                                  TopManager.getDefault().getWindowManager().getMainWindow().getTitle() : "Help");
            Window window = presentation.getHelpWindow();
            // The icon is set only on JFrame help windows; instanceof is already false for null.
            if(window != null && window instanceof JFrame) {
                JFrame frame = (JFrame)window;
                frame.setIconImage(((ImageIcon)IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/help32.gif")).getImage());
            }
        }
    }

    public void setDisplayed(boolean displayed) {
        if (false == initialized) {            
            // Blocks until the background initialization hides the dialog, and only then
            // delegates.
            showLoadingDialog();
            super.setDisplayed(displayed);
            initialized = true;
        } else {
            super.setDisplayed(displayed);            
        }

        // The icon is applied again after display, because the superclass call may have created
        // the window.
        WindowPresentation presentation = getWindowPresentation();
        if(null != presentation) {
            Window window = presentation.getHelpWindow();
            if(window != null && window instanceof JFrame) {
                JFrame frame = (JFrame)window;
                frame.setIconImage(((ImageIcon)IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/help32.gif")).getImage());
            }
        }
	}

    public void setCurrentID(Map.ID id) throws InvalidHelpSetContextException {
        if(Trace.isEnabled("help.setCurrentID")) {
               Trace.printlnNC("help.setCurrentID", "HelpID: " + id.id + ", HelpSet: " + id.hs.toString());
        }

        if (false == initialized) {            
            showLoadingDialog();
            super.setCurrentID(id);
            initialized = true;
        } else {
            super.setCurrentID(id);            
        }
    }

    private void showLoadingDialog() {

        /*
         * Set the initial message.
         */
        String information = BundleUtil.getString(JavaHelpBroker.class, "JavaHelpBroker.information");

        /*
         * Create the loading dialog.
         */
        Frame owner;
        // Any owner that is not a Frame is cast to Dialog.
        java.awt.Window window = TopManager.getDialogOwner();
        if (window instanceof java.awt.Frame) {
           owner = (Frame) window;
           dialog = new JDialog( owner, true);
        }
        else {
           dialog = new JDialog((Dialog) window, true);
        }

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        JLabel label = new JLabel(information);
        label.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPane.add(label, BorderLayout.NORTH);
        dialog.pack();
        dialog.setResizable(false);

        // Centres the dialog over its owner.
        dialog.setLocationRelativeTo(window);

       // The thread must start before show: the modal show only returns when this thread's
       // invokeLater hides the dialog.
       JavaHelpInit helpInit = new JavaHelpInit();
       helpInit.hb = this;
       new Thread(helpInit).start();

    /*
     * The modal dialog blocks until the init thread hides it.
     */
	dialog.show();
    }

	private void hideLoadingDialog()
	{
        // Runs on the event dispatch thread; hiding the modal dialog lets show in
        // showLoadingDialog return.
        dialog.hide();
        dialog = null;
	}

    class JavaHelpInit implements Runnable  {
        /**
         * Must be assigned before the thread starts, since run dereferences it.
         */
        public JavaHelpBroker hb ;

        public void run() {
            hb.initPresentation();
            SwingUtilities.invokeLater(hb::hideLoadingDialog);
        }
    }

}
