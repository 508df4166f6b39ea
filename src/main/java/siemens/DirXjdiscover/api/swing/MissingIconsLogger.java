package siemens.DirXjdiscover.api.swing;

import java.util.Set;
import java.util.TreeSet;

/**
 * Collects the paths of icons that could not be found and writes them to the error stream when the program ends.
 */
public final class MissingIconsLogger {

    private static final MissingIconsLogger INSTANCE = new MissingIconsLogger();

    private final Set<String> missing = new TreeSet<>();

    private MissingIconsLogger() {
    }

    /**
     * Returns the single instance.
     *
     * @return the logger
     */
    public static MissingIconsLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Records an icon that could not be found.
     *
     * @param path the resource path of the icon
     */
    public synchronized void logMissingIcon(String path) {
        missing.add(path);
    }

    /**
     * Writes the missing icons recorded so far, once each, to the error stream.
     */
    public synchronized void finish() {
        for (String path : missing) {
            System.err.println("Missing icon: " + path); //NOI18N
        }
        missing.clear();
    }
}
