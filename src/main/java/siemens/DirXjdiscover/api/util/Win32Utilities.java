package siemens.DirXjdiscover.api.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Windows helpers.
 */
public final class Win32Utilities {

    private Win32Utilities() {
    }

    /**
     * @return true if running on Windows
     */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows"); //NOI18N
    }

    /**
     * Opens a file or URL with its associated program (like ShellExecute with the verb "open").
     *
     * @param verb the verb; only "open" is supported
     * @param file a file path, a file URL or another URL
     * @throws IOException if it cannot be opened
     */
    public static void shellExecute(String verb, String file) throws IOException {
        try {
            Desktop desktop = Desktop.getDesktop();
            if (new File(file).isAbsolute()) {
                desktop.open(new File(file));
                return;
            }
            URI uri = new URI(file);
            if ("file".equalsIgnoreCase(uri.getScheme())) { //NOI18N
                desktop.open(new File(uri));
            } else {
                desktop.browse(uri);
            }
        } catch (URISyntaxException | UnsupportedOperationException | IllegalArgumentException ex) {
            throw new IOException("Cannot " + verb + " " + file, ex); //NOI18N
        }
    }
}
