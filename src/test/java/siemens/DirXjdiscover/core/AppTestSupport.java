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
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JFrame;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.GoBackAction;
import siemens.DirXjdiscover.api.actions.GoForwardAction;
import siemens.DirXjdiscover.api.actions.GoHomeAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.core.actions.AboutAction;
import siemens.DirXjdiscover.core.actions.ExitAction;
import siemens.DirXjdiscover.core.actions.OptionsAction;
import siemens.DirXjdiscover.core.actions.SelectProfileAction;
import siemens.DirXjdiscover.core.actions.ToolTipsAction;
import siemens.DirXjdiscover.core.actions.ViewsAction;
import siemens.DirXjdiscover.core.actions.ViewsBarAction;

/**
 * Starts the program as {@link Main} does, in a temporary user folder, for the job tests.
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
        setup.prepare(userDir);
        if (theme != null) {
            Path settings = Files.createDirectories(userDir.resolve("settings")); //NOI18N
            Files.writeString(settings.resolve("Appearance.properties"), App.THEME_KEY + "=" + theme + "\n"); //NOI18N
        }
        String[] all = new String[args.length + 1];
        all[0] = "-userdir=" + userDir; //NOI18N
        System.arraycopy(args, 0, all, 1, args.length);
        App.run(all);
        JFrame frame = onEdt(() -> TopManager.getDefault().getWindowManager().getMainWindow());
        for (int i = 0; i < 100 && !onEdt(frame::isShowing); i++) {
            Thread.sleep(50);
        }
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
        try (var in = App.class.getClassLoader().getResourceAsStream("profiles/profile.xml")) { //NOI18N
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                .replace("displayName=\"Default\"", "displayName=\"" + displayName + "\""); //NOI18N
            Files.writeString(Files.createDirectories(dir.resolve("profiles")).resolve(file), xml); //NOI18N
        }
    }

    /** The names of the actions the menus of both layouts must reach (job 10). */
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
        return result.get(0);
    }

    /** Runs the runnable on the event thread. */
    static void edt(Runnable runnable) throws Exception {
        EventQueue.invokeAndWait(runnable);
    }

    /** Waits until the events queued so far (and the ones they queue) are processed. */
    static void flushEdt() throws Exception {
        for (int i = 0; i < 3; i++) {
            EventQueue.invokeAndWait(() -> { });
        }
    }

    /** The first component of the type below the root that matches, depth first, or null. */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component child : root.getComponents()) {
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

    /** The showing window of the type, other than the main window, or null. */
    static <T extends Window> T showingWindow(Class<T> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()
                && window != TopManager.getDefault().getWindowManager().getMainWindow()) {
                return type.cast(window);
            }
        }
        return null;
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
                throw new SecurityException("exit " + status); //NOI18N
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            edt(() -> TopManager.getDefault().exit());
            return false;
        }
        catch (java.lang.reflect.InvocationTargetException ex) {
            if (ex.getCause() instanceof SecurityException) {
                return true;
            }
            throw ex;
        }
        finally {
            System.setSecurityManager(null);
        }
    }
}
