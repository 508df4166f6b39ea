/*
 * Holds one lazily created class loader with no starting URLs, whose parent is this class's own
 * loader; same-package code adds URLs later.
 */
package siemens.DirXjdiscover.core.modules;

import java.net.URL;
import java.net.URLClassLoader;

public class ModuleClassLoader extends URLClassLoader {

    private static ModuleClassLoader moduleClassLoader = null;

    public static ClassLoader systemClassLoader() {
        if (null == ModuleClassLoader.moduleClassLoader) {
            synchronized (ModuleClassLoader.class) {
                // Checked again under the lock so racing threads still create only one loader.
                if (ModuleClassLoader.moduleClassLoader == null) {
                    ModuleClassLoader.moduleClassLoader = new ModuleClassLoader();
                }
            }
        }
        return ModuleClassLoader.moduleClassLoader;
    }

    private ModuleClassLoader() {
        super(new URL[0], ModuleClassLoader.class.getClassLoader());
    }

    /**
     * Package-private wrapper exposing the protected addURL within this package.
     */
    void addUrl(URL url) {
        super.addURL(url);
    }
}
