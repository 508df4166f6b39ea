/*
 * Computes and caches the module directory paths: the system module and installedModules.xml
 * directories are the modules subdirectory of the dirxjdiscover.home system property, and the user
 * module directory is modules under the user directory. A non-null result is cached, while a null
 * result is recomputed on each call.
 */
package siemens.DirXjdiscover.core.modules;

import java.io.File;

import siemens.DirXjdiscover.api.util.DirectoryUtilities;

/** Module helper class, to store the module directories. */
public class ModuleSupport {

    /**
     * Unlike getSystemModuleXmlDirectory, this also requires the home path to be an existing
     * directory, so the XML directory can be non-null while this returns null.
     */
    public static String getSystemModuleDirectory() {
        if ((null == ModuleSupport.systemModuleDirectory) && (null != System.getProperty("dirxjdiscover.home"))) {
            File homeDir = new File(System.getProperty("dirxjdiscover.home"));
            if (homeDir.exists() && homeDir.isDirectory()) {
                ModuleSupport.systemModuleDirectory = new File(homeDir, "modules").getPath();
            }
        }
        return ModuleSupport.systemModuleDirectory;
    }

    public static String getSystemModuleXmlDirectory() {
        if (null == ModuleSupport.systemModuleXmlDirectory) {
            String homeDir = System.getProperty("dirxjdiscover.home");
            if (null != homeDir) {
                ModuleSupport.systemModuleXmlDirectory = new File(homeDir, "modules").getPath();
            }
        }
        return ModuleSupport.systemModuleXmlDirectory;
    }

    public static String getUserModuleDirectory() {
        if (null == ModuleSupport.userModuleDirectory) {
            File userDir = DirectoryUtilities.getUserDir();
            if (null != userDir) {
                ModuleSupport.userModuleDirectory = new File(userDir, "modules").getPath();
            }
        }
        return ModuleSupport.userModuleDirectory;
    }

    private static String systemModuleDirectory = null;
    private static String systemModuleXmlDirectory = null;
    private static String userModuleDirectory = null;
}
