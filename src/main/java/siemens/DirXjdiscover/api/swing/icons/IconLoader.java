package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.ImageIcon;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.MissingIconsLogger;

/**
 * Finds and loads the icons of this package: SVG files as {@link FlatSVGIcon}, others as {@link ImageIcon}.
 */
final class IconLoader {

    private static final String[] EXTENSIONS = {".png", ".gif", ".svg"}; //NOI18N

    private IconLoader() {
    }

    /** A file if the path names an existing file, else the class-path resource with that path; null if neither. */
    static URL find(Path path) {
        if (path == null) {
            return null;
        }
        if (Files.isRegularFile(path)) {
            try {
                return path.toUri().toURL();
            } catch (MalformedURLException ex) {
                return null;
            }
        }
        return IconCache.findResource(path.toString().replace('\\', '/'));
    }

    /** The class-path resource {@code name}, or {@code name} with the first extension (.png, .gif, .svg) found. */
    static URL findWithExtension(String name) {
        if (name == null) {
            return null;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return IconCache.findResource(name);
            }
        }
        for (String extension : EXTENSIONS) {
            URL url = IconCache.findResource(name + extension);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * Loads an icon, optionally fitted into a box (keeping the aspect ratio) and, if it is an SVG, painted in one colour.
     *
     * @param url the icon's URL; null gives null
     * @param name the name reported to the MissingIconsLogger when the icon is missing
     * @param maxWidth the box width; 0 keeps the natural size
     * @param maxHeight the box height
     * @param color the colour of every shape, or null to keep the SVG's colours
     * @return the icon, or null if it is missing
     */
    static ImageIcon load(URL url, String name, int maxWidth, int maxHeight, Color color) {
        ImageIcon icon = null;
        if (url != null) {
            icon = url.getPath().toLowerCase(Locale.ROOT).endsWith(".svg") //NOI18N
                    ? loadSvg(url, maxWidth, maxHeight, color) : loadImage(url, maxWidth, maxHeight);
        }
        if (icon == null) {
            MissingIconsLogger.getInstance().logMissingIcon(name);
        }
        return icon;
    }

    private static ImageIcon loadSvg(URL url, int maxWidth, int maxHeight, Color color) {
        FlatSVGIcon icon = new FlatSVGIcon(url);
        if (!icon.hasFound()) {
            return null;
        }
        if (maxWidth > 0) {
            int[] size = fit(icon.getIconWidth(), icon.getIconHeight(), maxWidth, maxHeight);
            icon = icon.derive(size[0], size[1]);
        }
        if (color != null) {
            icon.setColorFilter(new FlatSVGIcon.ColorFilter(
                    c -> new Color(color.getRed(), color.getGreen(), color.getBlue(), c.getAlpha())));
        }
        return icon;
    }

    private static ImageIcon loadImage(URL url, int maxWidth, int maxHeight) {
        ImageIcon icon = new ImageIcon(url);
        if (icon.getIconWidth() <= 0) {
            return null;
        }
        if (maxWidth > 0) {
            int[] size = fit(icon.getIconWidth(), icon.getIconHeight(), maxWidth, maxHeight);
            icon = new ImageIcon(icon.getImage().getScaledInstance(size[0], size[1], Image.SCALE_SMOOTH));
        }
        return icon;
    }

    /** The largest size with the ratio width:height that fits into the box. */
    private static int[] fit(int width, int height, int maxWidth, int maxHeight) {
        double ratio = height > 0 ? (double) width / height : 1.0;
        if ((double) maxWidth / maxHeight > ratio) {
            return new int[] {Math.max(1, (int) Math.round(maxHeight * ratio)), maxHeight};
        }
        return new int[] {maxWidth, Math.max(1, (int) Math.round(maxWidth / ratio))};
    }
}
