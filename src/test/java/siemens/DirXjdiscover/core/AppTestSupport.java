package siemens.DirXjdiscover.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JFrame;

import siemens.DirXjdiscover.api.TopManager;

/**
 * Starts the program as {@link Main} does, in a temporary user folder, for the job tests.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so it may start the program once.
 */
final class AppTestSupport {

    /** The user folder of the started program. */
    static Path userDir;

    private AppTestSupport() {
    }

    /**
     * Creates a temporary user folder, optionally writes a theme into its Appearance settings,
     * runs {@code App.run(-userdir=DIR, args...)} and waits for the main window.
     */
    static JFrame start(String theme, String... args) throws Exception {
        userDir = Files.createTempDirectory("dirxjdiscover-user"); //NOI18N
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
