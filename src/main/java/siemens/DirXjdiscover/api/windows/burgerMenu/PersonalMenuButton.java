package siemens.DirXjdiscover.api.windows.burgerMenu;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * The personal (burger) menu of the flat layout: a button that opens a popup menu with the application actions.
 * The actions' accelerators work in the whole window while the button is enabled.
 */
public class PersonalMenuButton extends JButton {

    private final JPopupMenu popupMenu = new JPopupMenu();

    /**
     * Creates the button.
     *
     * @param actions the actions of the menu; null entries become separators
     */
    public PersonalMenuButton(SystemAction[] actions) {
        setIcon(new MenuIcon(UIManager.getInt("nodeMenu.icon.size"), false)); //NOI18N
        setToolTipText(BundleUtil.getString(PersonalMenuButton.class, "PersonalMenuButton.tooltip")); //NOI18N
        setFocusable(false);
        for (var action : actions) {
            if (action == null) {
                popupMenu.addSeparator();
            } else {
                popupMenu.add(action.getPopupPresenter());
                var key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                if (key != null) {
                    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(key, action);
                    getActionMap().put(action, action);
                }
            }
        }
        addActionListener(e -> popupMenu.show(this, getWidth() - popupMenu.getPreferredSize().width, getHeight()));
    }

    /**
     * Enables or disables the menu (disabled while a panel is editing).
     *
     * @param enable true to enable
     */
    public void enableActions(boolean enable) {
        setEnabled(enable);
        if (!enable) {
            popupMenu.setVisible(false);
        }
    }
}
