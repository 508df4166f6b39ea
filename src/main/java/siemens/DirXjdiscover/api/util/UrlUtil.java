package siemens.DirXjdiscover.api.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import siemens.DirXjdiscover.api.swing.IconCache;

/**
 * Resolves URIs of the profile (e.g. the uri of an HTML panel) to URLs.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * Resolves a URI: absolute URLs and absolute file paths as they are; relative ones against
     * {@code ${dirxjdiscover.home}}, then as a classpath resource of the system class loader.
     *
     * @param uri the URI
     * @return the URL, never null
     * @throws IOException ({@link FileNotFoundException}) if uri is null or cannot be resolved
     */
    public static URL getURLforURI(String uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("null"); //NOI18N
        }
        if (new File(uri).isAbsolute()) {
            return new File(uri).toURI().toURL();
        }
        try {
            URI u = new URI(uri);
            if (u.isAbsolute()) {
                return u.toURL();
            }
        } catch (URISyntaxException ex) {
            // not a URI: try it as a relative path
        }
        String home = System.getProperty("dirxjdiscover.home"); //NOI18N
        if (home != null) {
            File file = new File(home, uri);
            if (file.exists()) {
                return file.toURI().toURL();
            }
        }
        URL url = IconCache.findResource(uri);
        if (url == null) {
            throw new FileNotFoundException(uri);
        }
        return url;
    }
}
