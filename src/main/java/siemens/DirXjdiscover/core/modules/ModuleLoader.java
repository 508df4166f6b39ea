/*
 * Builds the list of installed modules at startup and drives each module's lifecycle. initialize
 * reads the system installedModules.xml, falling back to a copy on the class path, and then the
 * user's one. It merges the module nodes keyed by codenamebase, adds each module's loader URL to
 * the module class loader, and then restores every module and registers its help sets.
 * checkForClosing and close later walk the same list in load order. The two static lists are
 * shared state, kept parallel so that each key sits at the same index as its node.
 */
package siemens.DirXjdiscover.core.modules;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.modules.ModuleInstall;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.XmlNodeReader;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/** loader for modules */
public class ModuleLoader {

    /**
     * System modules are added before user modules, so a user module whose codenamebase matches a
     * system one is dropped. Loader URLs are added before restoreModules, which instantiates each
     * module's installer class.
     */
    public static synchronized void initialize() {
        Node[] modules = readSystemModules();
        if (null != modules) {
            ModuleLoader.addToLoadedModules(modules);
        }
        modules = ModuleLoader.readUserModules();
        if (null != modules) {
            ModuleLoader.addToLoadedModules(modules);
        }
        ModuleLoader.initializeClassLoader();
        ModuleLoader.restoreModules();
    }

    /**
     * Nodes in load order; listLoadedModulesKey holds their codenamebase values and is used for
     * duplicate checks.
     */
    private static ArrayList listLoadedModules = new ArrayList();
    private static ArrayList listLoadedModulesKey = new ArrayList();

    public static ModuleNode[] getLoadedModules() {
        // Returns a snapshot array, which is empty when no modules were loaded.
        ModuleNode[] moduleArray = (ModuleNode[]) ModuleLoader.listLoadedModules.toArray(new ModuleNode[0]);
        return moduleArray;
    }

    /**
     * Matches by object identity against each module's cached installer, so it finds a module only
     * after restoreCode has created that installer; otherwise it returns null.
     */
    public static ModuleNode getModule(ModuleInstall installer) {
        for (int i = 0; i < ModuleLoader.listLoadedModules.size(); i++) {
            ModuleNode module = (ModuleNode) ModuleLoader.listLoadedModules.get(i);
            if (module.equalsInstaller(installer)) {
                return module;
            }
        }
        return null;
    }

    private static Node[] readSystemModules() {
        URL url;
        String moduleXmlDir = ModuleSupport.getSystemModuleXmlDirectory();
        File installedModules = new File(moduleXmlDir, "installedModules.xml");
        // With no home property the parent path is null, and the file name then resolves against
        // the working directory before the class-path copy is tried.
        if (!installedModules.canRead()) {
            // use the installedModules.xml from the jar file itself
            ClassLoader cl = ModuleLoader.class.getClassLoader();
            url = cl.getResource("modules/installedModules.xml");
            if (url == null) {
                ErrorLogger.error("System Modules not found!");
                return null;
            }
        } else {
            try {
                url = installedModules.toURL();
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return ModuleLoader.readModules(url);
    }

    /**
     * Returns null when there is no user directory or no readable file there, and initialize then
     * skips the merge.
     */
    private static Node[] readUserModules() {
        String userDir = ModuleSupport.getUserModuleDirectory();
        if (null == userDir) {
            return null;
        }
        File installedModules = new File(userDir, "installedModules.xml");
        if (!installedModules.canRead()) {
            return null;
        }
        try {
            return ModuleLoader.readModules(installedModules.toURL());
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static Node[] readModules(URL moduleFile) {
        XmlNodeReader reader = new XmlNodeReader();
        // Maps XML element names to node classes; only a document whose root becomes ModuleNodes
        // yields modules, and any read error is logged and gives null.
        reader.registerXmlElementNames(new String[][] { {"modules", "siemens.DirXjdiscover.core.modules.ModuleNodes"}, {"module", "siemens.DirXjdiscover.core.modules.ModuleNode"}});
        try {
            Node root = reader.readNodes(moduleFile.toString());
            if (root != null && root instanceof ModuleNodes) {
                return root.getChildren(ModuleNode.class);
            }
        } catch (Exception ex) {
            ErrorLogger.error("Error while reading \"" + moduleFile.toString() + "\"", ex);
        }
        return null;
    }

    /**
     * The first node seen for a key wins; for example, system "a" followed by user "a" keeps only
     * the system node.
     */
    private static void addToLoadedModules(Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            ModuleNode node = (ModuleNode) nodes[i];
            String codeNameBase = node.getCodenamebase();
            if (!ModuleLoader.listLoadedModulesKey.contains(codeNameBase)) {
                ModuleLoader.listLoadedModulesKey.add(codeNameBase);
                ModuleLoader.listLoadedModules.add(node);
            }
        }
    }

    private static void initializeClassLoader() {
        // getLoaderURL runs each node's lazy init; classpath-based modules and modules whose init
        // fails give null and add no URL.
        ModuleClassLoader cl = (ModuleClassLoader) ModuleClassLoader.systemClassLoader();
        for (int i = 0; i < ModuleLoader.listLoadedModules.size(); i++) {
            ModuleNode node = (ModuleNode) ModuleLoader.listLoadedModules.get(i);
            URL url = node.getLoaderURL();
            if (null != url) {
                cl.addUrl(url);
            }
        }
    }

    /**
     * Collects help sets during the pass that restores every module, and only then registers them,
     * so every restoreCode call runs before any help set is added.
     */
    private static void restoreModules() {
        ArrayList listHelpSet = new ArrayList();
        ArrayList listClassLoader = new ArrayList();
        for (int j = 0; j < ModuleLoader.listLoadedModules.size(); j++) {
            ModuleNode node = (ModuleNode) ModuleLoader.listLoadedModules.get(j);
            node.restoreCode();
            String[] helpSets = node.getHelpSets();
            if (null != helpSets) {
                URL[] helpURLs = node.getHelpLoaderURLs();
                for (int i = 0; i < helpSets.length; i++) {
                    URLClassLoader cl = null;
                    // Relies on the help set and help URL arrays being parallel; an index with no
                    // URL pairs its help set with a null class loader.
                    if (null != helpURLs && null != helpURLs[i]) {
                        URL[] urls = new URL[1];
                        urls[0] = helpURLs[i];
                        cl = new URLClassLoader(urls, TopManager.getDefault().systemClassLoader());
                    }
                    listHelpSet.add(helpSets[i]);
                    listClassLoader.add(cl);
                }
            }
        }
        for (int i = 0; i < listHelpSet.size(); i++) {
            String helpSet = (String) listHelpSet.get(i);
            URLClassLoader cl = (URLClassLoader) listClassLoader.get(i);
            TopManager.getDefault().getJavaHelp().addHelpSet(helpSet, cl);
        }
    }

    /**
     * Stops at the first module that refuses, so modules after it are not asked.
     */
    public static boolean checkForClosing() {
        boolean readyToClose = true;
        for (int i = 0; i < ModuleLoader.listLoadedModules.size(); i++) {
            ModuleNode node = (ModuleNode) ModuleLoader.listLoadedModules.get(i);
            readyToClose = node.closing();
            if (!readyToClose) {
                return false;
            }
        }
        return true;
    }

    public static void close() {
        for (int i = 0; i < ModuleLoader.listLoadedModules.size(); i++) {
            ModuleNode node = (ModuleNode) ModuleLoader.listLoadedModules.get(i);
            node.close();
        }
    }
}
