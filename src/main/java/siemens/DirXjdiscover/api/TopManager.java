package siemens.DirXjdiscover.api;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import siemens.DirXjdiscover.api.profiles.ProfileManager;
import siemens.DirXjdiscover.api.windows.WindowManager;

/**
 * Central access point of the application: the single instance gives access to the
 * profile, window and help managers and to application wide services.
 */
public abstract class TopManager {

    /** Window icon sizes created by {@link #setIconImages(Window)}. */
    private static final int[] ICON_SIZES = {16, 20, 24, 32, 48, 64, 128};

    private static TopManager defaultInstance;

    /**
     * Constructor for the implementation.
     */
    protected TopManager() {
    }

    /**
     * Returns the single instance, set by the implementation.
     *
     * @return the top manager, or null before the implementation is created
     */
    public static TopManager getDefault() {
        return defaultInstance;
    }

    /**
     * Sets the single instance.
     *
     * @param tm the implementation
     */
    protected static void setDefault(TopManager tm) {
        defaultInstance = tm;
    }

    /**
     * Returns the owner for a new dialog: the active frame or dialog, else the main window.
     *
     * @return a {@link Frame}, a {@link Dialog} or null; never another kind of window
     */
    public static Window getDialogOwner() {
        Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (active instanceof Frame || active instanceof Dialog) {
            return active;
        }
        if (defaultInstance != null) {
            return defaultInstance.getWindowManager().getMainWindow();
        }
        return null;
    }

    /**
     * @return the profile manager
     */
    public abstract ProfileManager getProfileManager();

    /**
     * @return the window manager
     */
    public abstract WindowManager getWindowManager();

    /**
     * @return the help system
     */
    public abstract JavaHelp getJavaHelp();

    /**
     * @return the application name
     */
    public abstract String getAppName();

    /**
     * @return the application icon
     */
    public abstract ImageIcon getAppIcon();

    /**
     * Sets the application icon, in several sizes, as the icon images of a window.
     *
     * @param window the window
     */
    public void setIconImages(Window window) {
        ImageIcon icon = getAppIcon();
        if (icon == null) {
            return;
        }
        List<Image> images = new ArrayList<>();
        for (int size : ICON_SIZES) {
            images.add(icon instanceof FlatSVGIcon svg ? svg.derive(size, size).getImage()
                    : icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
        }
        window.setIconImages(images);
    }

    /**
     * Ends the application after the modules and exit hooks agreed. Must be called on the event dispatch thread.
     */
    public abstract void exit();

    /**
     * @return the class loader that sees the core and all module jars
     */
    public abstract ClassLoader systemClassLoader();

    /**
     * Sets the status text (property "statusText").
     *
     * @param text the text, null clears it
     */
    public abstract void setStatusText(String text);

    /**
     * Adds a hook that is asked before and notified at the application exit.
     *
     * @param hook the hook
     */
    public abstract void addExitHook(ExitHook hook);
}
