/*
 * Builds a "Views" menu that refills itself from the active profile each time its popup opens,
 * with one submenu per view group and one check item per view, and the active view checked.
 * Choosing an item asks the profile's views to make that view active. Performing the action itself
 * does nothing, and it offers no toolbar button. The menu presenter and the popup presenter are
 * both this self-filling menu.
 */
package siemens.DirXjdiscover.core.actions;

import java.awt.event.ActionEvent;
import java.beans.BeanInfo;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.BooleanStateAction;
import siemens.DirXjdiscover.api.util.actions.PopupMenuAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;

/**
 * View action. It is folder action with dynamic creation of views sub-menu.
 *
 *
 */
public class ViewsAction extends SystemAction {

    /**
     * Constructor.
     */
    public ViewsAction() {
        initFromBundle("Views");
    }


    public HelpCtx getHelpCtx() {
        return new HelpCtx(ViewsAction.class);
    }

    public void actionPerformed(ActionEvent e) {
    }


    /**
     * @return regular presenter
     */
    public JMenuItem getMenuPresenter() {
        return createMenuPresenter(false);
    }

    /**
     * @return popup presenter
     */
    public JMenuItem getPopupPresenter() {
        return createMenuPresenter(true);
    }

    /**
     * @return null
     */
    public JComponent getToolbarPresenter() {
        return null;  //do not show button in toolbar
    }


    private JMenuItem createMenuPresenter(boolean popup) {
        // A subclass is needed because the items are created inside setPopupMenuVisible; a plain
        // menu would stay empty.
        JMenu menu = new JViewsMenu();  //must override setPopupMenuVisible method
        initJMenuItem(menu);
        return menu;
    }


    static private class JViewsMenu extends JMenu {

        /**
         * Constructor.
         */
        public JViewsMenu() {
        }


        /**
         * Creates content before popup menu is displayed.
         */
        public void setPopupMenuVisible(boolean b) {
            // Items are rebuilt only when the popup is about to show, and hiding leaves them in
            // place. The removeAll call drops the previous items, so repeated openings do not pile
            // up duplicates.
            if (b) {
                removeAll();
                Profile profile = Profile.getActive();
                // With no active profile, no views or no groups, the menu opens empty.
                if (profile != null) {
                    Views views = profile.getViews();
                    if (views != null) {
                        View activeView = views.getActiveView();
                        Node[] viewGroupNodes = views.getChildren();
                        if (viewGroupNodes != null) {
                            for (int i = 0; i < viewGroupNodes.length; i++) {
                                //view group action
                                ViewGroup viewGroup = (ViewGroup) viewGroupNodes[i];
                                Node[] viewNodes = viewGroup.getChildren();
                                // A group with no children gets a null action array, which is
                                // passed to the popup menu action unchanged.
                                SystemAction[] viewActions = null;
                                if (viewNodes != null) {
                                    //view actions
                                    viewActions = new SystemAction[viewNodes.length];
                                    for (int j = 0; j < viewNodes.length; j++) {
                                        //view action
                                        View view = (View) viewNodes[j];
                                        // The item starts checked only when its view is the same
                                        // object as the active view.
                                        viewActions[j] = new ViewAction(views, view, view == activeView);
                                    }
                                }
                                PopupMenuAction viewGroupAction = new PopupMenuAction(viewGroup.getDisplayName(),
                                        viewGroup.getIcon(BeanInfo.ICON_COLOR_16x16),
                                        viewActions);
                                viewGroupAction.putValue(SHORT_DESCRIPTION, viewGroup.getShortDescription());
                                add(viewGroupAction.getPopupPresenter());
                            }
                        }
                    }
                }
            }
            super.setPopupMenuVisible(b);
        }

    }

    /**
     * Check item for one view that keeps the views container and the view it activates.
     */
    static private class ViewAction extends BooleanStateAction {
        Views views;
        View view;

        /**
         * Constructor.
         */
        public ViewAction(Views views, View view, boolean active) {
            super(view.getDisplayName(), view.getIcon(BeanInfo.ICON_COLOR_16x16));
            this.views = views;
            this.view = view;
            setBooleanState(active);
            putValue(SHORT_DESCRIPTION, view.getShortDescription());
        }


        /**
         * Sets the active view.
         */
        public void actionPerformed(ActionEvent e) {
            // If a listener vetoes the change, the exception is swallowed and the active view
            // stays as it was. This method does not touch the check state itself, and the next
            // opening of the menu rebuilds the items from the real active view.
            try {
                views.setActiveView(view);
            } catch (PropertyVetoException e1) {
                //active view not changed
            }
        }
    }
}
