package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * An action presented as a sub-menu holding other actions.
 */
public class PopupMenuAction extends SystemAction {

    private final SystemAction[] actions;

    /**
     * Creates the sub-menu action.
     *
     * @param name    the menu text
     * @param icon    the icon (may be null)
     * @param actions the actions of the sub-menu (null means none)
     */
    public PopupMenuAction(String name, Icon icon, SystemAction[] actions) {
        putValue(NAME, name);
        putValue(SMALL_ICON, icon);
        this.actions = actions != null ? actions : new SystemAction[0];
    }

    /**
     * Does nothing: the sub-menu holds the actions.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // nothing to do
    }

    /**
     * Returns a sub-menu with the popup presenters of the actions.
     */
    @Override
    public JMenuItem getPopupPresenter() {
        var menu = new JMenu();
        initJMenuItem(menu);
        for (var action : actions) {
            menu.add(action.getPopupPresenter());
        }
        return menu;
    }
}
