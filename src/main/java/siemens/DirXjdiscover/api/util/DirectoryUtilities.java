package siemens.DirXjdiscover.api.util;

import java.io.File;

/**
 * The user directory: root of the user settings and user modules.
 */
public final class DirectoryUtilities {

    private static File userDir;

    private DirectoryUtilities() {
    }

    /**
     * Sets the user directory (command line option {@code -userdir=}).
     *
     * @param dir the directory; null restores the default
     */
    public static synchronized void setUserDir(File dir) {
        userDir = dir;
    }

    /**
     * Returns the user directory; default {@code ${user.home}/.dirxjdiscover}.
     *
     * @return the user directory
     */
    public static synchronized File getUserDir() {
        return userDir != null ? userDir : new File(System.getProperty("user.home"), ".dirxjdiscover"); //NOI18N
    }
}
