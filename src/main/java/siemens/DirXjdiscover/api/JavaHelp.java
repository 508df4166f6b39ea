package siemens.DirXjdiscover.api;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Access to the JavaHelp system: the main help set and broker, context-sensitive help IDs.
 */
public abstract class JavaHelp {

    /** Buttons that start context-sensitive help tracking when pressed. */
    protected static final List<AbstractButton> cshButton = new ArrayList<>();

    /** The main help set; module help sets are merged into it. */
    protected HelpSet mainHS;

    /** The broker that shows the main help set. */
    protected HelpBroker mainHB;

    /**
     * Constructor for the implementation, which sets {@link #mainHS} and {@link #mainHB}.
     */
    protected JavaHelp() {
    }

    /**
     * Sets the help ID of a component.
     *
     * @param c the component
     * @param ctx the help context; null removes the help ID
     */
    public static void setHelpID(Component c, HelpCtx ctx) {
        CSH.setHelpIDString(c, ctx == null ? null : ctx.getHelpID());
    }

    /**
     * Lets the help key (F1) of a component show the help of the focused component, or of the selected menu
     * element while a menu is open (Swing moves the focus to the root pane then).
     *
     * @param c the component, usually a root pane
     * @param ctx the help context of the component
     */
    public void enableHelpKey(Component c, HelpCtx ctx) {
        mainHB.enableHelpKey(c, ctx.getHelpID(), mainHS);
        if (c instanceof JComponent jc) {
            ActionListener fromFocus = new CSH.DisplayHelpFromFocus(mainHB);
            jc.registerKeyboardAction(e -> {
                MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
                fromFocus.actionPerformed(path.length == 0 ? e
                        : new ActionEvent(path[path.length - 1].getComponent(), e.getID(), e.getActionCommand()));
            }, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
    }

    /**
     * Lets a button show help when pressed: the help for the help ID the button has at that time.
     *
     * @param b the button
     * @param ctx its initial help context
     */
    public void enableHelpOnButton(Component b, HelpCtx ctx) {
        setHelpID(b, ctx);
        if (b instanceof AbstractButton button) {
            button.addActionListener(new CSH.DisplayHelpFromSource(mainHB));
        }
    }

    /**
     * Merges a help set into the main help set. Errors are logged, not thrown.
     *
     * @param helpSetName the help set name (as for {@link HelpSet#findHelpSet})
     * @param cl the class loader that finds the help set; null for the system class loader
     */
    public void addHelpSet(String helpSetName, ClassLoader cl) {
        ClassLoader loader = cl != null ? cl : TopManager.getDefault().systemClassLoader();
        URL url = HelpSet.findHelpSet(loader, helpSetName);
        if (url == null || mainHS == null) {
            ErrorLogger.error("Help set " + helpSetName + " not found or no main help set"); //NOI18N
            return;
        }
        try {
            mainHS.add(new HelpSet(loader, url));
        } catch (HelpSetException | RuntimeException ex) {
            ErrorLogger.error("Cannot add help set " + helpSetName, ex); //NOI18N
        }
    }
}
