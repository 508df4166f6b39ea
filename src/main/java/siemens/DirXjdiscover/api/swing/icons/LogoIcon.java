package siemens.DirXjdiscover.api.swing.icons;

import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A logo: the application or brand logo, from a file or class-path resource (PNG, GIF or SVG).
 */
public class LogoIcon {

    private static final int LARGE_WIDTH = 160;
    private static final int LARGE_HEIGHT = 40;
    private static final int SMALL_SIZE = 32;

    private final ImageIcon icon;

    /**
     * Loads a logo in its natural size.
     *
     * @param path a file, or a class-path resource path
     */
    public LogoIcon(Path path) {
        icon = IconLoader.load(IconLoader.find(path), String.valueOf(path), 0, 0, null);
    }

    /**
     * Loads a logo for the views bar, fitted to its size.
     *
     * @param path a file, or a class-path resource path
     * @param open true for the large logo of the open views bar, false for the small one of the closed views bar
     */
    public LogoIcon(Path path, boolean open) {
        icon = IconLoader.load(IconLoader.find(path), String.valueOf(path), open ? LARGE_WIDTH : SMALL_SIZE,
                open ? LARGE_HEIGHT : SMALL_SIZE, null);
    }

    /**
     * Loads a logo from the class path.
     *
     * @param name the resource path, with or without the extension (.png, .gif or .svg are tried in this order)
     */
    public LogoIcon(String name) {
        icon = IconLoader.load(IconLoader.findWithExtension(name), name, 0, 0, null);
    }

    /**
     * Returns the logo.
     *
     * @return an ImageIcon, or null if the logo was not found
     */
    public Icon getIcon() {
        return icon;
    }
}
