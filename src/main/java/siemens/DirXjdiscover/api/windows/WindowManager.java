package siemens.DirXjdiscover.api.windows;

import javax.swing.JFrame;

/**
 * Gives access to the main window and its menus, tool bars and status bar.
 */
public interface WindowManager {

    /**
     * Returns the main window.
     *
     * @return the main window, or null before it is created
     */
    JFrame getMainWindow();

    /**
     * Returns the manager of the flat layout's menus.
     *
     * @return the manager
     */
    FlatMenuManager getFlatMenuManager();

    /**
     * Returns the manager of the legacy layout's menu bar.
     *
     * @return the manager
     */
    MenuBarManager getMenuBarManager();

    /**
     * Returns the manager of the legacy layout's tool bars.
     *
     * @return the manager
     */
    ToolBarManager getToolBarManager();

    /**
     * Returns the status bar.
     *
     * @return the status bar, or null before the main window is created
     */
    StatusBar getStatusBar();
}
