/*
 * Runs the desktop client's startup sequence. It first registers a shutdown hook for icon logging,
 * deletes leftover temp cache files and installs exception handlers. It then strips an optional
 * -userdir= argument, derives dirxjdiscover.home and loads settings, fonts, theme and logo. Under
 * a splash screen it performs ordered steps (help, main window, trust store properties, modules,
 * profile, memory monitor, modal-dialog checker, showing the window), and a temporary property
 * listener copies each status text onto the splash. The class also exposes the core jar manifest
 * and the keystore-selection constants that setSecuritySettings reads.
 */
package siemens.DirXjdiscover.core;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.MissingIconsLogger;
import siemens.DirXjdiscover.api.swing.XLayoutFocusTraversalPolicy;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.DirectoryUtilities;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.core.modules.ModuleLoader;
import siemens.DirXjdiscover.core.windows.WindowManagerImpl;

import solutions.dirx.common.ui.loader.AppLoader;
import solutions.dirx.common.ui.loader.FontLoader;
import solutions.dirx.common.ui.loader.LogoLoader;
import solutions.dirx.common.ui.loader.ThemeLoader;
import solutions.dirx.common.ui.util.AppUtils;

/**
 * Helper class containing the startup code.
 */
public final class App {
    /** The settings filename for appearance settings. */
    public static final String APPEARANCE_SETTINGS_FILENAME = "Appearance";

    /** Key for theme setting. */
    public static final String THEME_KEY = AppUtils.addAppPrefix("theme");

    /** Keystore selection: DirXjdiscover key store. */
    public static final int TRUSTED_KEY_STORE_DIRX = 0;
    /** Keystore selection: system standard key store. */
    public static final int TRUSTED_KEY_STORE_SYSTEM = 1;
    /** Keystore selection: user specified custom key store. */
    public static final int TRUSTED_KEY_STORE_CUSTOM = 2;
    /** Security setting key for which keystore to use. */
    public static final String TRUSTED_KEY_STORE_SELECTION = "trustedKeyStoreSelection";
    /** Security setting key for custom keystore file. */
    public static final String TRUSTED_KEY_STORE = "trustedKeyStore";
    /** Security setting key for PKCS11 library. */
    public static final String PKCS11_LIBRARY = "pkcs11Library";

    /**
     * Compared against the lowercased first argument, so this prefix must stay lowercase; the
     * directory value after it keeps its original case.
     */
    private static final String USER_DIR_OPTION = "-userdir="; //NOI18N

    /**
     * Throwing here also blocks instantiation through reflection, keeping the class a pure holder
     * of static startup code.
     */
    private App() {
        throw new AssertionError("Class not instantiable");
    }

    static void run(String[] args) {
        setupMissingIconsLogger();
        cleanUpTempHelpFiles();

        TopManagerImpl topManager = new TopManagerImpl();

        // set exception handler for AWT thread
        System.setProperty("sun.awt.exception.handler", "siemens.DirXjdiscover.core.ExceptionHandler");
        // Every thread without its own handler routes uncaught exceptions through a new
        // ExceptionHandler, which shows them to the user.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> new ExceptionHandler().handle(ex));

        // get ResourceBundle
        ResourceBundle bundle = BundleUtil.getBundle(Main.class);

        // check userdir command line option
        if ((args.length >= 1) && args[0].toLowerCase().startsWith(USER_DIR_OPTION)) {
            // The user directory is set before any settings are read below.
            DirectoryUtilities.setUserDir(new File(args[0].substring(USER_DIR_OPTION.length())));
            // remove argument so that the other arguments start at 0
            String[] remainingArgs = new String[args.length - 1];
            // Example: args {"-userdir=/tmp/u", "p.xml"} becomes {"p.xml"}, so the profile
            // argument is again found at index 0.
            System.arraycopy(args, 1, remainingArgs, 0, remainingArgs.length);
            args = remainingArgs;
        }

        // init the dirxjdiscover.home property
        initHomeDir();
        // Prints null when initHomeDir could not determine a directory and no property was preset.
        System.out.println("dirxjdiscover.home=\"" + System.getProperty("dirxjdiscover.home") + "\"");

        Settings settings = SettingsManager.getSystemSettings("DirXjdiscover", false);
        Settings userSettings = SettingsManager.getUserSettings("DirXjdiscover", false);

        Settings appearanceSettings = SettingsManager.getUserSettings(APPEARANCE_SETTINGS_FILENAME, false);

        // On first start the stored theme is still null; initAppearanceSettings writes the default
        // theme only after loading.
        AppLoader.loadResources(List.of(
            new FontLoader(),
            new ThemeLoader(appearanceSettings.getString(THEME_KEY)),
            new LogoLoader()
        ));
        // Called after AppLoader has run, so a default theme written here is only read from the
        // settings on a later start.
        initAppearanceSettings(appearanceSettings);

        String imgName = settings.getString("splash");  //NOI18N
        // set default position
        int textX = 15;
        int textY = 75;
        if (imgName == null) {
            imgName = "siemens/DirXjdiscover/core/resources/splash.gif";    //NOI18N
        }
        else {
            // A custom splash image needs explicit text coordinates; missing settings yield -1
            // instead of the 15/75 that fit the bundled image.
            textX = settings.getInt("splashTextX", -1); //NOI18N
            textY = settings.getInt("splashTextY", -1); //NOI18N
        }
        Splash.SplashOutput splash = Splash.showSplash(imgName, textX, textY, bundle.getString("Main.loading"));

        // set status text
        PropertyChangeListener listener = (PropertyChangeEvent e) -> {
            // The text is read back from the top manager rather than from the event value, so the
            // splash shows the manager's current status.
            if (e.getPropertyName().equals(TopManagerImpl.PROP_STATUS_TEXT)) {
                String text = TopManagerImpl.get().getStatusText();
                splash.print(text);
            }
        };
        topManager.addPropertyChangeListener(listener);

        // set the keyboard focus traversal policy
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                            .setDefaultFocusTraversalPolicy(new XLayoutFocusTraversalPolicy());

        try {
            topManager.setStatusText(bundle.getString("Main.initHelp"));
            // Called only so that help is initialised during startup; the returned object is not
            // used here.
            topManager.getJavaHelp();

            topManager.setStatusText(bundle.getString("Main.createMainWindow"));
            ((WindowManagerImpl)topManager.getWindowManager()).createMainWindow();

            // Runs before ModuleLoader.initialize, so the trust store system property is already
            // set when modules load.
            setSecuritySettings();

            //Implicit call of the module loader
            topManager.setStatusText(bundle.getString("Main.loadModules"));
            ModuleLoader.initialize();

            String profile;
            // A command line profile wins; otherwise the user setting, then the system setting,
            // then "profile.xml" is used.
            if (args.length > 0) {
                profile = args[0];
            }
            else {
                profile = userSettings.getString("activeProfile");
                if (profile == null) {
                    profile = settings.getString("activeProfile");  // fallback to system settings
                }
                if (profile == null) {
                    profile = "profile.xml";    //NOI18N
                }
            }
            String format = bundle.getString("Main.openProfile");
            String msg = MessageFormat.format(format, profile);
            topManager.setStatusText(msg);
            topManager.getProfileManager().openProfile(profile);

            if (settings.getBoolean("memoryMonitor")) { //NOI18N
                MemoryMonitor.install();
            }

            installModalDialogChecker();

            //Make the window visible
            topManager.setStatusText(bundle.getString("Main.showMainWindow"));
            topManager.getWindowManager().getMainWindow().setVisible(true);
        }
        catch (Exception ex) {
            ErrorLogger.error("Error in startup.", ex); //NOI18N
            String msg = bundle.getString("Main.startupError") + ex;
            // The error dialog and exit are queued on the event thread; startup continues to clear
            // the status text and hide the splash first.
            EventQueue.invokeLater(() -> {
                JMessageBox.showErrorDialog(null, msg);
                // close
                TopManager.getDefault().exit();
            });
        }
        // Reached after both success and failure, because the catch block does not rethrow, so the
        // splash is always removed.
        topManager.setStatusText(null);
        topManager.removePropertyChangeListener(listener);

        Splash.hideSplash(splash);

    }

    /**
     * A preset dirxjdiscover.home system property takes precedence and is never overwritten.
     */
    private static void initHomeDir() {
        if (System.getProperty("dirxjdiscover.home") != null) {
            return;
        }

        String homeDir = getHomeDir();
        if (homeDir != null) {
            System.setProperty("dirxjdiscover.home", homeDir);
        }
    }

    /**
     * Locates Main.class through the system class loader and derives the installation directory
     * from its URL; returns null if it cannot. Example for a class directory:
     * ".../develop/classes/siemens/DirXjdiscover/core/Main.class" loses the class path and its
     * slash, giving ".../develop/classes", and then ".../develop".
     */
    private static String getHomeDir() {
        try {
            String mainName = Main.class.getName().replace('.', '/') + ".class";    //NOI18N
            URL url = TopManager.getDefault().systemClassLoader().getResource(mainName);
            if (url == null) {
                return null;
            }
            String homeDir = null;
            if (url.getProtocol().equals("file")) { //NOI18N
                // dirxjdiscover is started in DEVELOP MODE
                String installedModulesName = "modules/installedModules.xml"; //NOI18N
                URL installedModulesUrl = TopManager.getDefault().systemClassLoader().getResource(installedModulesName);
                // When a modules/installedModules.xml resource is visible, its location defines
                // the home directory instead of the class file location.
                if (installedModulesUrl != null) {
                    String installedModulesPath =
                        URLDecoder.decode(installedModulesUrl.getFile(), StandardCharsets.UTF_8);
                    if (!installedModulesPath.endsWith(installedModulesName)) {
                        return null;
                    }
                    // Example: "/opt/x/modules/installedModules.xml" minus the resource name and
                    // the slash before it gives "/opt/x".
                    homeDir = installedModulesPath.substring(0, installedModulesPath.length() - installedModulesName
                                                             .length() - 1);
                }
                else {
                    String file = URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8);
                    if (!file.endsWith(mainName)) {
                        return null;
                    }
                    homeDir = file.substring(0, file.length() - mainName.length() - 1);
                    // Only a "classes" folder inside a "develop" folder is stripped; other class
                    // directories are used as they are.
                    if (homeDir.toLowerCase().endsWith("/develop/classes")) { //NOI18N
                        homeDir = homeDir.substring(0, homeDir.length() - "/classes".length()); //NOI18N
                    }
                }
            }
            else if (url.getProtocol().equals("jar")) { //NOI18N
                // dirxjdiscover is started in a jar module
                String file = URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8);
                // A jar URL file looks like "file:/opt/app/lib/core.jar!/siemens/.../Main.class";
                // the part before '!' is the jar file's own URL.
                int index = file.indexOf('!');
                if (index < 0) {
                    return null;
                }
                URL jarurl = new URL(file.substring(0, index));
                // Only jars on the local file system yield a directory; other nested URLs give
                // null.
                if (!jarurl.getProtocol().equals("file")) { //NOI18N
                    return null;
                }
                file = jarurl.getFile();
                if (!file.toLowerCase().endsWith(".jar")) { //NOI18N
                    return null;
                }
                index = file.lastIndexOf('/');
                if (index < 0) {
                    return null;
                }
                String path = file.substring(0, index);
                // Example: "/opt/app/lib/core.jar" gives "/opt/app/lib", then "/opt/app", so a jar
                // in lib resolves to its parent.
                if (path.toLowerCase().endsWith("/lib")) { //NOI18N
                    path = path.substring(0, path.length() - "/lib".length()); //NOI18N
                }
                homeDir = path;
            }
            // On Windows "/C:/app" becomes "\C:\app"; the leading backslash is then removed,
            // giving "C:\app". On Unix the separator stays '/', so nothing is stripped.
            homeDir = homeDir.replace('/', File.separatorChar);
            if (homeDir.startsWith("\\")) {    //NOI18N
                homeDir = homeDir.substring(1);
            }
            return homeDir;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the manifest of the jar holding Main, or null when Main is loaded from a directory
     * or any lookup fails.
     */
    public static Manifest getCoreManifest() {
        try {
            String name = Main.class.getName().replace('.', '/') + ".class";    //NOI18N
            URL url = TopManager.getDefault().systemClassLoader().getResource(name);
            if (url == null) {
                return null;
            }
            if (!url.getProtocol().equals("jar")) { //NOI18N
                // Main is not in a jar
                return null;
            }
            JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
            return jarConnection.getManifest();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void installModalDialogChecker() {
        // The listener is global for all windows and is only registered once startup reaches this
        // point.
        Toolkit.getDefaultToolkit().addAWTEventListener(App::checkModalDialogs, AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * When a frame that takes part in modality is activated while another showing frame owns a
     * showing modal dialog, that dialog is brought back to front and a one-time warning naming
     * both titles is shown.
     */
    private static void checkModalDialogs(AWTEvent e) {
        if (e.getID() != WindowEvent.WINDOW_ACTIVATED) {
            // only check when a window was activated
            return;
        }
        Window activatedWindow = (Window) e.getSource();
        if (!(activatedWindow instanceof Frame)) {
            // only check when a frame was activated
            return;
        }
        if (activatedWindow.getModalExclusionType() != Dialog.ModalExclusionType.NO_EXCLUDE) {
            // check only frames that are not excluded from modality
            return;
        }
        // search through all frames for a showing modal dialog
        Frame[] frames = Frame.getFrames();
        if (frames == null) {
            return;
        }
        for (Frame frame : frames) {
            // The activated frame itself is skipped; only dialogs owned by other visible frames
            // count.
            if ((frame != activatedWindow) && frame.isShowing()) {
                Dialog modalDlg = findModalDialog(frame);
                if ((modalDlg != null) && (modalDlg != activatedWindow)) {
                    // we found a modal dialog not equal to the activated one
                    // call later
                    SwingUtilities.invokeLater(() -> {
                        modalDlg.toFront();
                        if (modalWarningShowing) {
                            return;
                        }
                        // show warning 
                        String activatedTitle = ((Frame)activatedWindow).getTitle();
                        String msg = BundleUtil.getFormatedString(Main.class, //NOI18N
                                                                  "Main.modalDialog", //NOI18N
                                                                  new Object[]{activatedTitle, modalDlg.getTitle()});
                        // The flag stays true while showInformationDialog runs, so queued tasks
                        // that run during that call only bring the dialog to front and do not
                        // stack further warnings.
                        modalWarningShowing = true;
                        JMessageBox.showInformationDialog(modalDlg, msg);
                        modalWarningShowing = false;
                    });
                }
            }
        }
    }

    /**
     * Depth-first search over showing owned windows, checked from the last array entry backwards.
     * A modal dialog nested inside a window is returned before that window itself is checked, so
     * the innermost modal dialog wins.
     */
    private static Dialog findModalDialog(Window window) {
        Window[] ownedWindows = window.getOwnedWindows();
        // iterate backwards over the owned windows
        for (int j = ownedWindows.length - 1; j >= 0; j--) {
            Window ownedWindow = ownedWindows[j];
            if (ownedWindow.isShowing()) {
                Dialog nestedDialog = findModalDialog(ownedWindow);
                if (nestedDialog != null) {
                    return nestedDialog;
                }
                if (ownedWindow instanceof Dialog) {
                    Dialog dialog = (Dialog) ownedWindow;
                    if (dialog.isModal()) {
                        return dialog;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only read and written inside invokeLater tasks, that is on the event thread.
     */
    private static boolean modalWarningShowing = false;

    /**
     * Reads the keystore selection from the general user settings, falling back to the
     * DirXjdiscover user settings when it is absent. The settings object that supplied the
     * selection is also used for the custom keystore path and the PKCS11 library. The result is
     * published as JVM system properties.
     */
    private static void setSecuritySettings() {
        Settings userSettings = SettingsManager.getUserGeneralSettings();
        int keyStoreSelection = userSettings.getInt(TRUSTED_KEY_STORE_SELECTION, -1);
        if (-1 == keyStoreSelection) {
            userSettings = SettingsManager.getUserSettings("DirXjdiscover", false);
            keyStoreSelection = userSettings.getInt(TRUSTED_KEY_STORE_SELECTION, -1);
        }

        String trustedKeyStore = null;
        switch (keyStoreSelection) {
            case TRUSTED_KEY_STORE_SYSTEM:
                // The system choice sets no property, leaving the JVM's default trust store in
                // effect.
                break;
            case TRUSTED_KEY_STORE_CUSTOM:
                String customKeyStore = userSettings.getString(TRUSTED_KEY_STORE);
                if (null != customKeyStore) {
                    File certFile = new File(customKeyStore);
                    // A custom path pointing to a file that does not exist is ignored, leaving the
                    // JVM default.
                    if (certFile.exists()) {
                        trustedKeyStore = customKeyStore;
                    }
                }
                break;
            // An unset (-1) or unknown selection uses the bundled store, the same as
            // TRUSTED_KEY_STORE_DIRX.
            default:
                // fall through
            case TRUSTED_KEY_STORE_DIRX:
                String home = System.getProperty("dirxjdiscover.home");
                if (null != home) {
                    // Uses "cacerts" under the home directory; without a home property or that
                    // file, no trust store is set.
                    File certFile = new File(home, "cacerts");
                    if (certFile.exists()) {
                        trustedKeyStore = certFile.getPath();
                    }
                }
                break;
        }
        if (null != trustedKeyStore) {
            System.setProperty("javax.net.ssl.trustStore", trustedKeyStore);
        }

        String pkcs11Library = userSettings.getString(PKCS11_LIBRARY);
        // The PKCS11 library setting is independent of the keystore choice and is only exported
        // when present.
        if (pkcs11Library != null) {
            System.setProperty("dirxmanager.pkcs11.library", pkcs11Library);
        }
    }

    private static void initAppearanceSettings(Settings appearanceSettings) {
        String theme = appearanceSettings.getString(THEME_KEY);
        // Only a missing theme is filled in; an existing value, whatever it is, stays unchanged.
        if (theme == null) {
            // set default theme
            appearanceSettings.setString(THEME_KEY, String.valueOf(ThemeLoader.getDefaultTheme()));
        }
    }

    /**
     * Deletes "dict_cache*.tmp" files in the JVM temp directory. Matches are collected first and
     * deleted after the listing stream is closed. Every error is swallowed, and a failed delete
     * ends the loop, so the remaining files stay.
     */
    private static void cleanUpTempHelpFiles() {
        try {
            Path tmpDirPath = Path.of(System.getProperty("java.io.tmpdir"));
            if (!Files.exists(tmpDirPath) || !Files.isDirectory(tmpDirPath)) {
                return;
            }
    
            List<Path> filesToDelete = new ArrayList<>();
    
            try (Stream<Path> helpFiles = Files.list(tmpDirPath)) {
                helpFiles.forEach(helpFile -> {
                    String fileName = helpFile.getFileName().toString();
                    if (fileName.startsWith("dict_cache") && fileName.endsWith(".tmp")) {
                        filesToDelete.add(helpFile);
                    }
                });
            }
    
            for (Path file : filesToDelete) {
                Files.delete(file);
            }
        }
        catch (Throwable e) {
        }
    }

    private static void setupMissingIconsLogger() {
        // Registered first in run, so MissingIconsLogger.finish runs at JVM shutdown even if
        // startup fails later.
        Runtime.getRuntime().addShutdownHook(new Thread(MissingIconsLogger.getInstance()::finish));
    }

}
