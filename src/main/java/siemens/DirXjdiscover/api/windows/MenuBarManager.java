package siemens.DirXjdiscover.api.windows;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Builds the menu bar of the legacy layout: File, View, Go, Tools and Help with all application actions.
 */
public abstract class MenuBarManager implements MenuManager {

    private JMenuBar menuBar;

    /**
     * Creates the manager; the menu bar is built on first use.
     */
    protected MenuBarManager() {
    }

    /**
     * Returns the menu bar, always the same instance.
     *
     * @return the menu bar
     */
    public JMenuBar getMenuBar() {
        if (menuBar == null) {
            menuBar = new JMenuBar();
            menuBar.add(createMenu("MenuBarManager.file", Actions.SELECT_PROFILE, null, Actions.EXIT)); //NOI18N
            menuBar.add(createMenu("MenuBarManager.view", Actions.VIEWS, Actions.VIEWS_BAR, Actions.TOOL_TIPS)); //NOI18N
            menuBar.add(createMenu("MenuBarManager.go", Actions.GO_BACK, Actions.GO_FORWARD, Actions.GO_HOME)); //NOI18N
            menuBar.add(createMenu("MenuBarManager.tools", Actions.OPTIONS)); //NOI18N
            menuBar.add(createMenu("MenuBarManager.help", Actions.ABOUT)); //NOI18N
        }
        return menuBar;
    }

    private static JMenu createMenu(String key, String... actionClassNames) {
        var text = BundleUtil.getString(MenuBarManager.class, key);
        var menu = new JMenu();
        var amp = SwingUtil.mnemonicMarker(text);
        if (amp >= 0) {
            menu.setMnemonic(KeyEvent.getExtendedKeyCodeForChar(text.charAt(amp + 1)));
            menu.setText(text.substring(0, amp) + text.substring(amp + 1));
            menu.setDisplayedMnemonicIndex(amp);
        } else {
            menu.setText(text);
        }
        for (var action : Actions.load(actionClassNames)) {
            if (action == null) {
                menu.addSeparator();
            } else {
                menu.add(action.getMenuPresenter());
            }
        }
        return menu;
    }
}
