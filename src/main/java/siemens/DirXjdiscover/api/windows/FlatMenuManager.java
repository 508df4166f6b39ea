package siemens.DirXjdiscover.api.windows;

import siemens.DirXjdiscover.api.windows.burgerMenu.NodeMenuPanel;
import siemens.DirXjdiscover.api.windows.burgerMenu.PersonalMenuButton;

/**
 * Builds the menus of the flat layout: the personal (burger) menu with all application actions and the node menu
 * with the navigation actions (the view panel adds the tree actions).
 */
public abstract class FlatMenuManager implements MenuManager {

    private PersonalMenuButton personalMenuButton;
    private NodeMenuPanel nodeMenuPanel;

    /**
     * Creates the manager; the menus are built on first use.
     */
    protected FlatMenuManager() {
    }

    /**
     * Returns the personal menu button, always the same instance.
     *
     * @return the button
     */
    public PersonalMenuButton getPersonalMenuButton() {
        if (personalMenuButton == null) {
            personalMenuButton = new PersonalMenuButton(Actions.load(Actions.SELECT_PROFILE, null, Actions.VIEWS,
                    Actions.VIEWS_BAR, Actions.TOOL_TIPS, null, Actions.GO_BACK, Actions.GO_FORWARD, Actions.GO_HOME,
                    null, Actions.OPTIONS, Actions.ABOUT, null, Actions.EXIT));
        }
        return personalMenuButton;
    }

    /**
     * Returns the node menu panel, always the same instance.
     *
     * @return the panel
     */
    public NodeMenuPanel getNodeMenuPanel() {
        if (nodeMenuPanel == null) {
            nodeMenuPanel = new NodeMenuPanel(Actions.load(Actions.GO_BACK, Actions.GO_FORWARD, Actions.GO_HOME));
        }
        return nodeMenuPanel;
    }
}
