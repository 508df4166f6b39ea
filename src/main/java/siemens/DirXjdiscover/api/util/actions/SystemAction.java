package siemens.DirXjdiscover.api.util.actions;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Base class of the application's actions. Actions with a public no-arg constructor are shared singletons
 * ({@link #getSingleton}); they present themselves in menus, popup menus and tool bars.
 */
public abstract class SystemAction extends AbstractAction {

    private static final Map<Class<?>, SystemAction> SINGLETONS = new HashMap<>();

    /**
     * Creates an action without a name.
     */
    protected SystemAction() {
    }

    /**
     * Returns the shared instance of an action class, creating it on first use.
     *
     * @param actionClass the action class (a SystemAction with a public no-arg constructor)
     * @param <T>         the type the caller expects
     * @return the instance, or null if it cannot be created
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getSingleton(Class<? super T> actionClass) {
        var action = SINGLETONS.get(actionClass);
        if (action == null) {
            try {
                action = (SystemAction) actionClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                ErrorLogger.error("Cannot create action " + actionClass.getName(), e); //NOI18N
                return null;
            }
            SINGLETONS.put(actionClass, action);
        }
        return (T) action;
    }

    /**
     * Sets name, mnemonic, tool tip, icon and accelerator from the bundle of the action's package: keys
     * {@code <prefix>.name} (an {@code &} marks the mnemonic), {@code <prefix>.tooltip}, and the optional
     * {@code <prefix>.icon} (a resource path) and {@code <prefix>.accelerator} (a {@link KeyStroke} text).
     *
     * @param keyPrefix the key prefix
     */
    protected void initFromBundle(String keyPrefix) {
        var bundle = BundleUtil.getBundle(getClass());
        var name = bundle.getString(keyPrefix + ".name"); //NOI18N
        var amp = SwingUtil.mnemonicMarker(name);
        if (amp >= 0) {
            putValue(MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(name.charAt(amp + 1)));
            putValue(DISPLAYED_MNEMONIC_INDEX_KEY, amp);
            name = name.substring(0, amp) + name.substring(amp + 1);
        }
        putValue(NAME, name);
        putValue(SHORT_DESCRIPTION, optional(bundle, keyPrefix + ".tooltip")); //NOI18N
        var icon = optional(bundle, keyPrefix + ".icon"); //NOI18N
        if (icon != null) {
            putValue(SMALL_ICON, IconCache.getIcon(icon));
        }
        var accelerator = optional(bundle, keyPrefix + ".accelerator"); //NOI18N
        if (accelerator != null) {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
        }
    }

    private static String optional(ResourceBundle bundle, String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Returns the help context of the action.
     *
     * @return the default help
     */
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returns a menu item for a menu bar menu.
     *
     * @return a new menu item bound to this action
     */
    public JMenuItem getMenuPresenter() {
        var item = new JMenuItem();
        initJMenuItem(item);
        item.addActionListener(this);
        return item;
    }

    /**
     * Returns a menu item for a popup menu.
     *
     * @return a new menu item bound to this action
     */
    public JMenuItem getPopupPresenter() {
        var item = new JMenuItem();
        initJMenuItem(item);
        item.addActionListener(this);
        return item;
    }

    /**
     * Returns a tool bar button: the icon, or the name when there is no icon.
     *
     * @return a new button bound to this action, or null if the action has no tool bar presence
     */
    public JComponent getToolbarPresenter() {
        var button = new JButton();
        initToolbarButton(button);
        button.addActionListener(this);
        return button;
    }

    /**
     * Copies name, mnemonic, icon, tool tip, accelerator, enabled state and help ID to a menu item (also a
     * {@link JMenu}) and keeps them up to date. Does not add a listener.
     *
     * @param item the menu item
     */
    protected void initJMenuItem(JMenuItem item) {
        item.setText((String) getValue(NAME));
        var mnemonic = (Integer) getValue(MNEMONIC_KEY);
        if (mnemonic != null) {
            item.setMnemonic(mnemonic);
        }
        var mnemonicIndex = (Integer) getValue(DISPLAYED_MNEMONIC_INDEX_KEY);
        if (mnemonicIndex != null) {
            item.setDisplayedMnemonicIndex(mnemonicIndex);
        }
        item.setIcon((Icon) getValue(SMALL_ICON));
        item.setToolTipText((String) getValue(SHORT_DESCRIPTION));
        if (!(item instanceof JMenu)) {
            item.setAccelerator((KeyStroke) getValue(ACCELERATOR_KEY));
        }
        item.setEnabled(isEnabled());
        JavaHelp.setHelpID(item, getHelpCtx());
        addPropertyChangeListener(new PresenterSync(item, true));
    }

    /**
     * Sets up a tool bar button like {@link #initJMenuItem} does for menu items.
     */
    void initToolbarButton(AbstractButton button) {
        var icon = (Icon) getValue(SMALL_ICON);
        button.setIcon(icon);
        button.setText(icon == null ? (String) getValue(NAME) : null);
        button.setToolTipText((String) getValue(SHORT_DESCRIPTION));
        button.setEnabled(isEnabled());
        button.setFocusable(false);
        JavaHelp.setHelpID(button, getHelpCtx());
        addPropertyChangeListener(new PresenterSync(button, icon == null));
    }

    /**
     * Finds the window the event came from, following popup menus to their invoker.
     *
     * @param e the event (may be null)
     * @return the source window, else the dialog owner ({@link TopManager#getDialogOwner()})
     */
    protected Window getSourceWindow(ActionEvent e) {
        var c = (e != null && e.getSource() instanceof Component source) ? source : null;
        while (c != null) {
            if (c instanceof Window w) {
                return w;
            }
            c = (c instanceof JPopupMenu popup) ? popup.getInvoker() : c.getParent();
        }
        return TopManager.getDialogOwner();
    }
}
