package siemens.DirXjdiscover.core.windows;

import javax.swing.JFrame;

import siemens.DirXjdiscover.api.windows.FlatMenuManager;
import siemens.DirXjdiscover.api.windows.MenuBarManager;
import siemens.DirXjdiscover.api.windows.MenuManager;
import siemens.DirXjdiscover.api.windows.StatusBar;
import siemens.DirXjdiscover.api.windows.ToolBarManager;
import siemens.DirXjdiscover.api.windows.WindowManager;
import siemens.DirXjdiscover.core.MainWindow;

import solutions.dirx.common.ui.themes.Theme;

/**
 * Window manager implementation
 */
public final class WindowManagerImpl implements WindowManager {

    // -------------------------------------------------------------------------
    //  public methods
    // -------------------------------------------------------------------------

    public void createMainWindow() {
        this.mainWindow = new MainWindow();
    }

    /**
     * Retrieve the main window.
     *
     * @return The main window instance.
     */
    @Override
    public JFrame getMainWindow() {
        return this.mainWindow;
    }

    public MenuManager getMenuManager() {
        if (Theme.isFlat()) {
            return getFlatMenuManager();
        } else {
            return getMenuBarManager();
        }
    }

    /**
     * Retrieve the flat menu manager.
     *
     * @return The menu manager instance.
     */
    @Override
    public FlatMenuManager getFlatMenuManager() {
        if (this.flatMenuManager == null) {
            this.flatMenuManager = new FlatMenuManagerImpl();
        }
        return this.flatMenuManager;
    }

    /**
     * Retrieve the menu bar manager.
     *
     * @return The menu bar manager instance.
     */
    @Override
    public MenuBarManager getMenuBarManager() {
        if (this.menuBarManager == null) {
            this.menuBarManager = new MenuBarManagerImpl();
        }
        return this.menuBarManager;
    }

    /**
     * Retrieve the tool bar manager.
     *
     * @return The tool bar manager instance.
     */
    @Override
    public ToolBarManager getToolBarManager() {
        if (this.toolBarManager == null) {
            this.toolBarManager = new ToolBarManagerImpl();
        }
        return this.toolBarManager;
    }

    /**
     * Retrieve the status bar.
     *
     * @return The status bar instance.
     */
    @Override
    public StatusBar getStatusBar() {
        if (this.mainWindow == null) {
            return null;
        } else {
            return this.mainWindow.getStatusBar();
        }
    }

    // -------------------------------------------------------------------------
    //  attributes
    // -------------------------------------------------------------------------

    /**
     * The main window
     */
    private MainWindow mainWindow;

    /**
     * The flat menu manager
     */
    private FlatMenuManager flatMenuManager;

    /**
     * The menu bar manager
     */
    private MenuBarManager menuBarManager;

    /**
     * The tool bar manager
     */
    private ToolBarManager toolBarManager;
}
