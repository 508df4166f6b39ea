package siemens.DirXjdiscover.api.windows.burgerMenu;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * The node menu of the flat layout: a small button, placed in the tree's tab header, that opens a popup menu with
 * the navigation actions and the tree actions.
 */
public class NodeMenuPanel extends JPanel {

    private final JButton button = new JButton();
    private final JPopupMenu popupMenu = new JPopupMenu();

    /**
     * Creates the panel.
     *
     * @param actions the first actions of the menu; null entries become separators
     */
    public NodeMenuPanel(SystemAction[] actions) {
        super(new BorderLayout());
        setOpaque(false);
        button.setIcon(new MenuIcon(UIManager.getInt("nodeMenu.icon.size"), true)); //NOI18N
        button.setToolTipText(BundleUtil.getString(NodeMenuPanel.class, "NodeMenuPanel.tooltip")); //NOI18N
        button.setFocusable(false);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        for (var action : actions) {
            if (action == null) {
                popupMenu.addSeparator();
            } else {
                popupMenu.add(action.getPopupPresenter());
            }
        }
        button.addActionListener(e -> popupMenu.show(button, 0, button.getHeight()));
        add(button, BorderLayout.CENTER);
    }

    /**
     * Appends the actions of the tree panel, after a separator.
     *
     * @param actions the actions
     */
    public void addTreeActions(List<? extends SystemAction> actions) {
        if (popupMenu.getComponentCount() > 0) {
            popupMenu.addSeparator();
        }
        for (var action : actions) {
            popupMenu.add(action.getPopupPresenter());
        }
    }

    /**
     * Enables or disables the menu (disabled while a panel is editing).
     *
     * @param enable true to enable
     */
    public void enableActions(boolean enable) {
        button.setEnabled(enable);
        if (!enable) {
            popupMenu.setVisible(false);
        }
    }
}
