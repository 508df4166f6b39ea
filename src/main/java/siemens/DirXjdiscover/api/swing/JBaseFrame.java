package siemens.DirXjdiscover.api.swing;

import java.awt.Rectangle;

import javax.swing.JFrame;

import siemens.DirXjdiscover.api.ExitHook;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;

/**
 * Base of the application's frames. It restores its bounds from its user settings (named after the class, e.g.
 * "MainWindow", key {@code <prefix>Bounds}) and, as an exit hook registered by the constructor, saves them at exit.
 */
public class JBaseFrame extends JFrame implements ExitHook {

    private static final String BOUNDS_KEY = "Bounds"; //NOI18N

    private final boolean boundsRestored;

    /**
     * Creates the frame, restores its bounds if they are stored and registers it as an exit hook.
     */
    public JBaseFrame() {
        Rectangle bounds = getSettings().getRectangle(getSettingsKeyPrefix() + BOUNDS_KEY);
        if (bounds != null) {
            setBounds(bounds);
        }
        boundsRestored = bounds != null;
        TopManager.getDefault().addExitHook(this);
    }

    /**
     * Returns whether the constructor restored the bounds from the settings.
     *
     * @return true if the bounds were restored
     */
    protected boolean getBoundsRestored() {
        return boundsRestored;
    }

    /**
     * Returns the user settings of this frame, named after its class.
     *
     * @return the settings
     */
    protected Settings getSettings() {
        return SettingsManager.getUserSettings(getClass().getSimpleName(), false);
    }

    /**
     * Returns the prefix of this frame's settings keys.
     *
     * @return the prefix; empty here
     */
    protected String getSettingsKeyPrefix() {
        return ""; //NOI18N
    }

    /**
     * Allows the exit.
     *
     * @return true
     */
    @Override
    public boolean canExit() {
        return true;
    }

    /**
     * Saves the bounds of the frame.
     */
    @Override
    public void exitNotify() {
        getSettings().setRectangle(getSettingsKeyPrefix() + BOUNDS_KEY, getBounds());
    }
}
