package siemens.DirXjdiscover.api.swing;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts folders and the files with one of the given extensions (case-insensitive).
 */
public class DefaultFileFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    /**
     * Creates the filter.
     *
     * @param description the description shown in the chooser
     * @param extensions the extensions with the dot, e.g. {@code ".dll"}
     */
    public DefaultFileFilter(String description, String... extensions) {
        this.description = description;
        this.extensions = extensions.clone();
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith(extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
