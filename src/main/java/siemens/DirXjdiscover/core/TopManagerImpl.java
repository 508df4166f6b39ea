/*
 * Application-wide manager that registers itself as the default TopManager when constructed. It
 * takes the application name and icon from the active profile, with fallbacks to a bundle entry
 * and a built-in icon. It also publishes a status text as a bean property and lazily creates the
 * window, profile and help managers. exit must run on the event dispatch thread: the module loader
 * and every exit hook can veto it, and otherwise it clears the active profile, closes the modules,
 * notifies the hooks, saves all settings and ends the JVM.
 */
package siemens.DirXjdiscover.core;

import java.awt.EventQueue;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import siemens.DirXjdiscover.api.AboutDialogListener;
import siemens.DirXjdiscover.api.ExitHook;
import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.profiles.ProfileManager;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.icons.LogoIcon;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.windows.WindowManager;
import siemens.DirXjdiscover.core.modules.ModuleClassLoader;
import siemens.DirXjdiscover.core.modules.ModuleLoader;
import siemens.DirXjdiscover.core.profiles.ProfileManagerImpl;
import siemens.DirXjdiscover.core.windows.WindowManagerImpl;

import solutions.dirx.common.ui.themes.Theme;

/**
 * Implementation of {@link TopManager}.
 * The WindowManager, ProfileManager and JavaHelp instances can be reached from here.
 */
public class TopManagerImpl extends TopManager {

    /**
     * Property name used for the events that setStatusText fires.
     */
    static public final String PROP_STATUS_TEXT = "statusText";

    /**
     * Static and writable from anywhere; isDirXmanager only reports its current value.
     */
    static public boolean bDirXmanager = false;

    /**
     * Constructor.
     */
    public TopManagerImpl() {
        super();
        // Once registered, get() and TopManager.getDefault() return this instance; get() casts, so
        // it throws ClassCastException if a different TopManager is the default.
        setDefault(this);
    }

    /**
     * @return the singleton instance
     */
    public static TopManagerImpl get() {
        return (TopManagerImpl) TopManager.getDefault();
    }

    /**
     * Returns the name of the application.
     *
     * @return the application name
     */
    public synchronized String getAppName() {
        String appName = null;

        Profile profile = TopManager.getDefault().getProfileManager().getActiveProfile();
        if (profile != null) {
            appName = profile.getAppName();
        }
        // Covers both no active profile and a profile without its own name; the bundle key
        // "AppName" is then used.
        if (appName == null) {
            ResourceBundle bundle = BundleUtil.getBundle(TopManagerImpl.class);
            appName = bundle.getString("AppName");
        }
        return appName;
    }

    /**
     * @return the application icon
     */
    public ImageIcon getAppIcon() {
        // With the flat theme the logo path comes from the UIManager key, and any profile icon is
        // ignored.
        if (Theme.isFlat()) {
            return (ImageIcon) new LogoIcon((Path) UIManager.get("logo.default.path")).getIcon();
        }
        ImageIcon appIcon = null;

        Profile profile = TopManager.getDefault().getProfileManager().getActiveProfile();
        if (profile != null && profile.getAppIconName() != null) {
            appIcon = (ImageIcon) new LogoIcon(profile.getAppIconName()).getIcon();
        }
        // Used when there is no profile icon name, or when that icon resolves to null.
        if (appIcon == null) {
            appIcon = (ImageIcon) new LogoIcon("siemens/DirXjdiscover/api/resources/icons/DirXjdiscover32").getIcon();
        }
        return appIcon;
    }


    /**
     * @see Window#setIconImages
     */
    public void setIconImages(Window window) {
        if (!Theme.isFlat()) {
            // Non-flat themes get a one-image list from getAppIcon; the flat theme keeps the base
            // class behaviour.
            window.setIconImages(java.util.List.of(getAppIcon().getImage()));
        } else {
            super.setIconImages(window);
        }

    }

    /**
     * @return status text
     */
    public synchronized String getStatusText() {
        return statusText;
    }

    /**
     * @see #getStatusText
     */
    public synchronized void setStatusText(String text) {
        this.statusText = text;

        // Listeners are always notified on the event thread. An old value of null makes
        // PropertyChangeSupport fire even when the text is unchanged.
        if (EventQueue.isDispatchThread()) {
            propChange.firePropertyChange(PROP_STATUS_TEXT, null, statusText);
        } else {
            // The deferred event reads the field when it runs, so it carries whatever text is
            // current by then.
            EventQueue.invokeLater(() -> propChange.firePropertyChange(PROP_STATUS_TEXT, null, statusText));
        }
    }

    /**
     * @return the (singleton) <code>WindowManager</code> instance
     */
    public WindowManager getWindowManager() {
        // Double-checked locking depends on the field being volatile, so other threads see a fully
        // built instance.
        if (windowManager == null) {
            //double-check locking
            synchronized (this) {
                if (windowManager == null) {
                    windowManager = new WindowManagerImpl();
                }
            }
        }
        return windowManager;
    }

    /**
     * @return the (singleton) <code>ProfileManager</code> instance
     */
    public ProfileManager getProfileManager() {
        if (profileManager == null) {
            //double-check locking
            synchronized (this) {
                if (profileManager == null) {
                    profileManager = new ProfileManagerImpl();
                }
            }
        }
        return profileManager;
    }


    /**
     * @return the (singleton) <code>JavaHelp</code> instance
     */
    public JavaHelp getJavaHelp() {
        if (javaHelp == null) {
            //double-check locking
            synchronized (this) {
                if (javaHelp == null) {
                    javaHelp = new JavaHelpImpl();
                }
            }
        }
        return javaHelp;
    }


    /**
     * Ends this application (after all necessary checks).
     */
    public void exit() throws IllegalStateException {
        //method must be called in event dispatching thread
        if (EventQueue.isDispatchThread() == false) {
            throw new IllegalStateException("Not called from the event dispatcher thread.");
        }
        // The module loader can veto closing, and then the application keeps running.
        if (ModuleLoader.checkForClosing() == false) {
            return;
        }
        synchronized (this) {
            //check with application exit hooks
            if (exitHooks != null) {
                // The first hook whose canExit returns false aborts the exit, and later hooks are
                // not asked.
                for (Iterator i = exitHooks.iterator(); i.hasNext(); ) {
                    ExitHook hook = (ExitHook) i.next();
                    if (hook.canExit() == false) {
                        return;
                    }
                }
            }
        }
        //deactive and release current active profile 
        getProfileManager().setActiveProfile(null);
        //notify modulesLoader and disable them later
        ModuleLoader.close();  //must be closed in dispatching event thread
        //other cleanup
        synchronized (this) {
            //notify application exit hooks
            if (exitHooks != null) {
                // Hooks are notified in the order they were added, only after the profile was
                // released and the modules closed; at this point they can no longer stop the exit.
                for (Iterator i = exitHooks.iterator(); i.hasNext(); ) {
                    ((ExitHook) i.next()).exitNotify();
                }
            }
        }
        //save all settings and exit
        SettingsManager.saveAll();
        // Settings are saved just before this, so a shutdown through exit never loses them; the
        // exit status is 0.
        System.exit(0);
    }

    /**
     * Adds exit hook.
     *
     * @param hook
     */
    public synchronized void addExitHook(ExitHook hook) {
        // The list is created on the first add. A hook added twice stays twice and is asked and
        // notified twice.
        if (exitHooks == null) {
            exitHooks = new LinkedList<>();
        }
        exitHooks.add(hook);
    }

    /**
     * Removes exit hook.
     *
     * @param hook
     */
    public synchronized void removeExitHook(ExitHook hook) {
        // Removing before any hook was added does nothing.
        if (exitHooks == null) {
            return;
        }
        exitHooks.remove(hook);
    }

    /**
     * Add bean listener.
     *
     * @param l
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propChange.addPropertyChangeListener(l);
    }

    /**
     * Remove bean listener.
     *
     * @param l
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propChange.removePropertyChangeListener(l);
    }


    /**
     * Adds listener.
     */
    public void addAboutDialogListener(AboutDialogListener listener) {
        // The listener list is created on the first add.
        if (aboutDialogListeners == null) {
            aboutDialogListeners = new EventListenerList();
        }
        aboutDialogListeners.add(AboutDialogListener.class, listener);
    }

    /**
     * Removes listener.
     */
    public void removeAboutDialogListener(AboutDialogListener listener) {
        if (aboutDialogListeners == null) {
            return;
        }
        aboutDialogListeners.remove(AboutDialogListener.class, listener);
    }


    /**
     * @return system class loader
     */
    public synchronized ClassLoader systemClassLoader() {
        return ModuleClassLoader.systemClassLoader();
    }


    /**
     * See ExceptionDialog.
     */
    public void notifyException(Throwable ex) {
        // Hands the throwable to ExceptionDialog.handle.
        ExceptionDialog.handle(ex);
    }

    public boolean isDirXmanager() {
        return bDirXmanager;
    }


    /**
     * Notifies the about dialog listeners that the about dialog was created.
     */
    public void fireAboutDialogCreated(JTabbedPane tabbedPane) {
        if (aboutDialogListeners == null) {
            return;
        }
        Object[] listeners = aboutDialogListeners.getListenerList();
        // EventListenerList stores class and listener pairs, so the loop walks back in steps of
        // two and calls the most recently added listener first. Example: two listeners give an
        // array of length 4, and i takes the values 2 and 0.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AboutDialogListener.class) {
                ((AboutDialogListener) listeners[i + 1]).aboutDialogCreated(tabbedPane);
            }
        }
    }


    /**
     * The event source is this manager.
     */
    private final PropertyChangeSupport propChange = new PropertyChangeSupport(this);
    /**
     * volatile is needed for the double-checked locking in getWindowManager.
     */
    private volatile WindowManager windowManager;
    private volatile ProfileManager profileManager;
    private JavaHelp javaHelp;
    private String statusText;
    /**
     * Read and changed only while holding this object's monitor.
     */
    private List<ExitHook> exitHooks;
    private EventListenerList aboutDialogListeners;
}
