package siemens.DirXjdiscover.api.swing;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import siemens.DirXjdiscover.api.TopManager;

/**
 * Loads icons from class-path resources, through the system class loader of the program (which sees the modules),
 * and caches them by path. Icons that cannot be found are reported to the {@link MissingIconsLogger}.
 */
public final class IconCache {

    private static final Map<String, Icon> CACHE = new HashMap<>();

    private IconCache() {
    }

    /**
     * Returns the icon of a resource, loading it on first use.
     *
     * @param resourcePath the resource path, e.g. {@code "siemens/DirXjdiscover/core/resources/trashf.gif"}
     * @return an ImageIcon, or null if the resource does not exist
     */
    public static synchronized Icon getIcon(String resourcePath) {
        Icon icon = CACHE.get(resourcePath);
        if (icon == null) {
            icon = getUncachedIcon(resourcePath);
            if (icon != null) {
                CACHE.put(resourcePath, icon);
            }
        }
        return icon;
    }

    /**
     * Loads the icon of a resource without using the cache.
     *
     * @param resourcePath the resource path; may be null
     * @return an ImageIcon, or null if the resource does not exist
     */
    public static Icon getUncachedIcon(String resourcePath) {
        if (resourcePath == null) {
            return null;
        }
        URL url = findResource(resourcePath);
        if (url == null) {
            MissingIconsLogger.getInstance().logMissingIcon(resourcePath);
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * Finds a resource through the program's system class loader, or this class's loader before the program has one.
     *
     * @param resourcePath the resource path; a leading '/' is ignored
     * @return the URL, or null
     */
    public static URL findResource(String resourcePath) {
        String name = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath; //NOI18N
        TopManager topManager = TopManager.getDefault();
        ClassLoader loader = topManager != null ? topManager.systemClassLoader() : null;
        URL url = loader != null ? loader.getResource(name) : null;
        return url != null ? url : IconCache.class.getClassLoader().getResource(name);
    }
}
