package siemens.DirXjdiscover.api.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Access to the resource bundles: one bundle per package, named {@code <package>.Bundle}.
 */
public final class BundleUtil {

    private BundleUtil() {
    }

    /**
     * Returns the bundle of the package of a class.
     *
     * @param c the class
     * @return the bundle {@code <package of c>.Bundle}
     * @throws java.util.MissingResourceException if there is none
     */
    public static ResourceBundle getBundle(Class<?> c) {
        return ResourceBundle.getBundle(c.getPackageName() + ".Bundle", Locale.getDefault(), c.getClassLoader()); //NOI18N
    }

    /**
     * Returns a text of the bundle of the package of a class.
     *
     * @param c the class
     * @param key the key
     * @return the text
     * @throws java.util.MissingResourceException if the key is missing
     */
    public static String getString(Class<?> c, String key) {
        return getBundle(c).getString(key);
    }

    /**
     * Returns a text of a bundle.
     *
     * @param bundle the bundle
     * @param key the key
     * @return the text
     * @throws java.util.MissingResourceException if the key is missing
     */
    public static String getString(ResourceBundle bundle, String key) {
        return bundle.getString(key);
    }

    /**
     * Returns a text of the bundle of the package of a class, formatted with {@link MessageFormat}.
     *
     * @param c the class
     * @param key the key of the pattern
     * @param args the arguments
     * @return the formatted text
     */
    public static String getFormatedString(Class<?> c, String key, Object[] args) {
        return MessageFormat.format(getString(c, key), args);
    }

    /**
     * Returns a text of a bundle, formatted with {@link MessageFormat}.
     *
     * @param bundle the bundle
     * @param key the key of the pattern
     * @param args the arguments
     * @return the formatted text
     */
    public static String getFormatedString(ResourceBundle bundle, String key, Object[] args) {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
