package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import siemens.DirXjdiscover.api.swing.IconCache;

/**
 * An SVG icon of the standard icon set ({@code siemens/DirXjdiscover/api/resources/icons/standard/}), or any SVG
 * scaled and painted in one colour.
 */
public class StandardIcon {

    private static final String FOLDER = "siemens/DirXjdiscover/api/resources/icons/standard/"; //NOI18N

    private final ImageIcon icon;

    /**
     * Loads a standard icon in its natural size.
     *
     * @param name the icon name, e.g. {@code "expandAll"} for {@code expandAll.svg} of the standard folder
     */
    public StandardIcon(String name) {
        String resource = FOLDER + name + ".svg"; //NOI18N
        icon = IconLoader.load(IconCache.findResource(resource), resource, 0, 0, null);
    }

    /**
     * Loads an SVG, fitted into a square and painted in one colour.
     *
     * @param path a file or class-path resource; a relative path is looked up in the standard folder first
     * @param size the width and height of the square
     * @param color the colour, or null to keep the SVG's colours
     */
    public StandardIcon(Path path, int size, Color color) {
        URL url = null;
        if (path != null && !path.isAbsolute()) {
            url = IconLoader.find(Path.of(FOLDER).resolve(path));
        }
        if (url == null) {
            url = IconLoader.find(path);
        }
        icon = IconLoader.load(url, String.valueOf(path), size, size, color);
    }

    /**
     * Returns the icon.
     *
     * @return an ImageIcon, or null if it was not found
     */
    public Icon getIcon() {
        return icon;
    }
}
