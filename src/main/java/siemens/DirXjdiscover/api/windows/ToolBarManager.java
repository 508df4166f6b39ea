package siemens.DirXjdiscover.api.windows;

import javax.swing.JToolBar;

/**
 * Builds the tool bar of the legacy layout: Select Profile, the navigation actions and the views bar switch.
 */
public abstract class ToolBarManager {

    private JToolBar[] toolBars;

    /**
     * Creates the manager; the tool bars are built on first use.
     */
    protected ToolBarManager() {
    }

    /**
     * Returns the tool bars, always the same instances.
     *
     * @return the tool bars
     */
    public JToolBar[] getToolBars() {
        if (toolBars == null) {
            var toolBar = new JToolBar();
            for (var action : Actions.load(Actions.SELECT_PROFILE, null, Actions.GO_BACK, Actions.GO_FORWARD,
                    Actions.GO_HOME, null, Actions.VIEWS_BAR)) {
                if (action == null) {
                    toolBar.addSeparator();
                } else {
                    var presenter = action.getToolbarPresenter();
                    if (presenter != null) {
                        toolBar.add(presenter);
                    }
                }
            }
            toolBars = new JToolBar[]{toolBar};
        }
        return toolBars;
    }
}
