package siemens.DirXjdiscover.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.GoBackAction;
import siemens.DirXjdiscover.api.actions.GoForwardAction;
import siemens.DirXjdiscover.api.actions.GoHomeAction;
import siemens.DirXjdiscover.api.modules.ModuleDescription;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.core.actions.AboutAction;
import siemens.DirXjdiscover.core.actions.ExitAction;
import siemens.DirXjdiscover.core.actions.OptionsAction;
import siemens.DirXjdiscover.core.actions.SelectProfileAction;
import siemens.DirXjdiscover.core.actions.ToolTipsAction;
import siemens.DirXjdiscover.core.actions.ViewsAction;
import siemens.DirXjdiscover.core.actions.ViewsBarAction;

/**
 * Starts the program as {@link Main} does, in a temporary user folder, for the tests that use the whole program.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so it may start the program once.
 */
final class AppTestSupport {

    /** The user folder of the started program. */
    static Path userDir;

    private AppTestSupport() {
    }

    /** Prepares the user folder before the program starts (e.g. installs a module). */
    interface UserDirSetup {
        /** Writes files into the user folder. */
        void prepare(Path dir) throws Exception;
    }

    /**
     * Creates a temporary user folder, optionally writes a theme into its Appearance settings,
     * runs {@code App.run(-userdir=DIR, args...)} and waits for the main window.
     */
    static JFrame start(String theme, String... args) throws Exception {
        return start(theme, dir -> { }, args);
    }

    /**
     * Like {@link #start(String, String...)}, with the user folder prepared by {@code setup} first.
     */
    static JFrame start(String theme, UserDirSetup setup, String... args) throws Exception {
        userDir = Files.createTempDirectory("dirxjdiscover-user"); //NOI18N
        // Runs before the theme is written, so the theme replaces any Appearance settings that the
        // setup writes.
        setup.prepare(userDir);
        if (theme != null) {
            Path settings = Files.createDirectories(userDir.resolve("settings")); //NOI18N
            Files.writeString(settings.resolve("Appearance.properties"), App.THEME_KEY + "=" + theme + "\n"); //NOI18N
        }
        // -userdir comes first, followed by the test's own arguments.
        String[] all = new String[args.length + 1];
        all[0] = "-userdir=" + userDir; //NOI18N
        System.arraycopy(args, 0, all, 1, args.length);
        App.run(all);
        JFrame frame = onEdt(() -> TopManager.getDefault().getWindowManager().getMainWindow());
        // Waits up to 100 × 50 ms = 5 s for the window to show, and returns the frame even if it
        // does not.
        for (int i = 0; i < 100 && !onEdt(frame::isShowing); i++) {
            Thread.sleep(50);
        }
        // Lets the events queued while the window was shown run first.
        flushEdt();
        return frame;
    }

    /** Writes a user settings file into the user folder, e.g. {@code ("MainWindow", "Bounds=40,30,820,560")}. */
    static void writeUserSettings(Path dir, String name, String lines) throws Exception {
        Path settings = Files.createDirectories(dir.resolve("settings")); //NOI18N
        Files.writeString(settings.resolve(name + ".properties"), lines + "\n"); //NOI18N
    }

    /** Writes a copy of the default profile, with another display name, into the user folder's profiles. */
    static void writeProfileCopy(Path dir, String file, String displayName) throws Exception {
        // Only the exact text displayName="Default" is replaced; without it, the copy keeps its
        // name.
        try (var in = App.class.getClassLoader().getResourceAsStream("profiles/profile.xml")) { //NOI18N
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                .replace("displayName=\"Default\"", "displayName=\"" + displayName + "\""); //NOI18N
            Files.writeString(Files.createDirectories(dir.resolve("profiles")).resolve(file), xml); //NOI18N
        }
    }

    /**
     * Installs a module in the user folder: lists {@code <name>.jar} in modules/installedModules.xml and writes the
     * jar with the magic tag {@code name}, the other manifest attributes and the files (pairs of entry name and text).
     */
    static void writeModule(Path dir, String name, Map<Attributes.Name, String> attributes, String... files)
        throws Exception {
        Path modules = Files.createDirectories(dir.resolve("modules")); //NOI18N
        // Overwrites the list, so only the module written last is installed.
        Files.writeString(modules.resolve("installedModules.xml"), "<modules><module codenamebase=\"" + name //NOI18N
            + "\" base=\"user\" url=\"" + name + ".jar\"/></modules>"); //NOI18N
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0"); //NOI18N
        manifest.getMainAttributes().put(ModuleDescription.TAG_MAGIC, name);
        // Put after the magic tag, so an entry for TAG_MAGIC in attributes replaces name.
        attributes.forEach(manifest.getMainAttributes()::put);
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(modules.resolve(name + ".jar")), //NOI18N
                                                       manifest)) {
            // files holds an entry name and then its text; an odd count fails on the last name.
            for (int i = 0; i < files.length; i += 2) {
                jar.putNextEntry(new JarEntry(files[i]));
                jar.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Activates the view of the active view group, as the views bar does, and waits for the view area. */
    static void showView(String name) throws Exception {
        onEdt(() -> {
            Views views = Profile.getActive().getViews();
            // name must be a view in the active view group.
            views.setActiveView((View) views.getActiveViewGroup().getChild(name));
            return null;
        });
        flushEdt();
    }

    /** The names of the actions the menus of both layouts must reach. */
    static List<String> menuActionNames() {
        List<String> names = new ArrayList<>();
        for (var type : List.of(SelectProfileAction.class, ViewsAction.class, ViewsBarAction.class,
                                ToolTipsAction.class, GoBackAction.class, GoForwardAction.class, GoHomeAction.class,
                                OptionsAction.class, AboutAction.class, ExitAction.class)) {
            var action = SystemAction.getSingleton(type);
            names.add((String) action.getValue(Action.NAME));
        }
        return names;
    }

    /** Runs the callable on the event thread and returns its result. */
    static <T> T onEdt(Callable<T> callable) throws Exception {
        // Carry the result out of the lambda; the callable's exception is thrown again on the
        // caller's thread, not wrapped.
        List<T> result = new ArrayList<>(1);
        List<Exception> error = new ArrayList<>(1);
        EventQueue.invokeAndWait(() -> {
            try {
                result.add(callable.call());
            }
            catch (Exception ex) {
                error.add(ex);
            }
        });
        if (!error.isEmpty()) {
            throw error.get(0);
        }
        // A null result comes back as null.
        return result.get(0);
    }

    /** Runs the runnable on the event thread. */
    static void edt(Runnable runnable) throws Exception {
        EventQueue.invokeAndWait(runnable);
    }

    /** Waits until the events queued so far (and the ones they queue) are processed. */
    static void flushEdt() throws Exception {
        // Three rounds, so events queued by the events run as well, up to two levels deep.
        for (int i = 0; i < 3; i++) {
            EventQueue.invokeAndWait(() -> { });
        }
    }

    /** The first component of the type below the root that matches, depth first, or null. */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component child : root.getComponents()) {
            // A match is returned before its own children are searched.
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a component of the type in a showing window (or the window itself) that matches. */
    static <T extends Component> T await(Class<T> type, Predicate<T> test) throws Exception {
        // Tries 200 × 50 ms = 10 s, then fails.
        for (int i = 0; i < 200; i++) {
            T found = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing()) {
                        // A window that is itself of the type is checked before its contents.
                        T c = type.isInstance(window) && test.test(type.cast(window)) ? type.cast(window) : find(window, type, test);
                        if (c != null) {
                            return c;
                        }
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + type.getSimpleName()); //NOI18N
    }

    /** The items of the popup menu that the menu button (or the button in the panel) opens; it is closed again. */
    static List<JMenuItem> menuItems(Container menuButton) throws Exception {
        // In a panel, the first button found depth first is used.
        JButton button = menuButton instanceof JButton b ? b : find(menuButton, JButton.class, b -> true);
        return onEdt(() -> {
            button.doClick();
            // The click opens the popup at once on the event thread, and the popup is the first
            // element of the selected path.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            List<JMenuItem> items = new ArrayList<>();
            for (Component c : popup.getComponents()) {
                if (c instanceof JMenuItem item) {
                    items.add(item);
                }
            }
            // Closed before returning, so no popup stays open for the next step.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return items;
        });
    }

    /** Opens the popup menu of the menu button (or of the button in the panel) and clicks the item with the text. */
    static void clickMenuItem(Container menuButton, String text) throws Exception {
        JMenuItem item = null;
        for (JMenuItem i : menuItems(menuButton)) {
            // The last item with the text wins; with no match, item stays null and item::doClick
            // throws.
            item = text.equals(i.getText()) ? i : item;
        }
        edt(item::doClick);
        flushEdt();
    }

    /**
     * Calls {@code TopManager.exit()} on the event thread with {@code System.exit} refused.
     *
     * @return true when the exit went through to {@code System.exit}
     */
    @SuppressWarnings("removal")
    static boolean exit() throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Refuses the exit; invokeAndWait passes it on wrapped in an
                // InvocationTargetException.
                throw new SecurityException("exit " + status); //NOI18N
            }

            // Allows everything else, so that the security manager can be removed again in
            // finally.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            edt(() -> TopManager.getDefault().exit());
            // exit returned without calling System.exit.
            return false;
        }
        catch (java.lang.reflect.InvocationTargetException ex) {
            if (ex.getCause() instanceof SecurityException) {
                return true;
            }
            throw ex;
        }
        finally {
            // Removed in every case, so that later code runs without this security manager.
            System.setSecurityManager(null);
        }
    }
}
