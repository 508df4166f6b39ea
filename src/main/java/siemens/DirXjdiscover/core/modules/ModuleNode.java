/*
 * A bean node for one installed module, filled from an installedModules.xml entry through its
 * property setters and initialised lazily. The first call to getLoaderURL, getHelpLoaderURLs or
 * getModule runs init, which resolves the module file from base and url; initFromManifest then
 * reads the installer class name and help set / help file pairs from the manifest. getModule
 * instantiates the installer and caches it in main, and restoreCode, closing and close forward to
 * that object. initStaticPropertyDescriptors exposes the properties under the names held in the
 * string constants.
 */
package siemens.DirXjdiscover.core.modules;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.modules.ModuleDescription;
import siemens.DirXjdiscover.api.modules.ModuleInstall;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.util.Trace;

/** A module is a bean */
public class ModuleNode extends AbstractNode {

    public static final String CODE_NAME_BASE = "codenamebase";
    public static final String RELEASE = "release";
    public static final String BASE = "base";
    public static final String URL = "url";
    public static final String HELP_URL = "helpURLs";
    public static final String MANIFEST = "manifest";
    public static final String MODULE_INSTALL = "moduleInstall";
    public static final String HELP_SET = "helpSets";

    /**
     * Numeric codes stored in base; the field's default 0 matches none of them and means unset.
     */
    public static final int BASE_USER = 1;
    public static final int BASE_SYSTEM = 2;
    public static final int BASE_CLASSPATH = 3;

    /* Fallback install object, used when the module installer
     * could not be loaded. */
    private static final ModuleInstall MODULE_NONE = new ModuleInstall();

    public String getCodenamebase() {
        return codeNameBase;
    }

    public void setCodenamebase(String codenamebase) {
        this.codeNameBase = codenamebase;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    /**
     * Maps the code back to its name, giving null when base is unset.
     */
    public String getBase() {
        String s;
        switch (base) {
            case BASE_USER:
                s = "user";
                break;
            case BASE_SYSTEM:
                s = "system";
                break;
            case BASE_CLASSPATH:
                s = "classpath";
                break;
            default:
                s = null;
                break;
        }
        return s;
    }

    /**
     * An unrecognised name leaves base unchanged; a null name throws NullPointerException from the
     * string switch.
     */
    public void setBase(String base) {
        switch (base) {
            case "system":
                this.base = BASE_SYSTEM;
                break;
            case "user":
                this.base = BASE_USER;
                break;
            case "classpath":
                this.base = BASE_CLASSPATH;
                break;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null rather than an empty array, which callers test for.
     */
    public String[] getHelpURLs() {
        if (helpURLs.isEmpty()) {
            return null;
        }
        return helpURLs.toArray(new String[0]);
    }

    public void setHelpURLs(String[] urls) {
        helpURLs.clear();
        Collections.addAll(helpURLs, urls);
    }

    public String getManifest() {
        return manifest;
    }

    public void setManifest(String manifest) {
        this.manifest = manifest;
    }

    public String[] getHelpSets() {
        if (helpSets.isEmpty()) {
            return null;
        }
        return helpSets.toArray(new String[0]);
    }

    public void setHelpSets(String[] helpSet) {
        helpSets.clear();
        Collections.addAll(helpSets, helpSet);
    }

    /**
     * Holds the installer class name, which getModule clears once the installer has been created.
     */
    public String getModuleInstall() {
        return mainClass;
    }

    public void setModuleInstall(String moduleInstall) {
        mainClass = moduleInstall;
    }

    /**
     * helpSets and helpURLs are parallel; initFromManifest appends one entry to each per help set,
     * and a help URL entry is null when the manifest has no help file key for it.
     */
    private final List<String> helpSets = new ArrayList<>();
    private final List<String> helpURLs = new ArrayList<>();
    private String codeNameBase;
    private String release;
    private int base;
    private String url;
    private String manifest;
    /**
     * Set by init; it stays null for classpath-based modules.
     */
    private File moduleFile;
    private File moduleHelp;

    /* The name of the main module class */
    private String mainClass;

    /* The loaded main module install object. */
    private ModuleInstall main;

    /**
     * A failed init leaves initialized false, so init runs again on the next call; initError is
     * set only when the module file is unreadable.
     */
    private boolean initialized = false;
    private boolean initError = false;

    /** Load the jar file and get the manifest. */
    public Manifest getManifestObject() {
        Manifest manifestObject = null;
        if (manifest == null) {
            // Embedded manifest - embedded in the jar file.
            try (JarFile jarFile = new JarFile(moduleFile)) {
                return jarFile.getManifest();
            } catch (IOException e) {
                System.out.println("Can't find module: " + moduleFile.toString());
                return null;
            }
        } // Separate manifest - e.g. manifests directory in exploded jar file.
        else {
            File manifestFile = new File(moduleFile, manifest);
            try (FileInputStream fileStream = new FileInputStream(manifestFile)) {
                manifestObject = new Manifest(fileStream);
            } catch (IOException ex) {
                System.out.println("Can't find module: " + moduleFile.toString());
            }
            return manifestObject;
        }
    }

    /**
     * Without a manifest property, url is taken relative to the user or system module directory;
     * for example, base system and url "a.jar" gives <home>/modules/a.jar. Classpath modules
     * succeed without any file, and with a manifest property url is used as a path directly.
     */
    private boolean init() {
        File file;
        if (null == manifest) // preinstalled module
        {
            switch (base) {
                case BASE_USER:
                    file = new File(ModuleSupport.getUserModuleDirectory(), url);
                    break;
                case BASE_SYSTEM:
                    file = new File(ModuleSupport.getSystemModuleDirectory(), url);
                    break;
                case BASE_CLASSPATH:
                    return true;
                default: {
                    System.out.println("wrong module base !");
                    return false;
                }
            }
        } else {
            // is this the correct directory for user installed modules ?
            file = new File(url);
        }
        moduleFile = file;
        // initError makes closing and close skip the installer.
        if (!file.canRead()) {
            initError = true;
            System.out.println("Can't find module: " + file);
            return false;
        }
        return initFromManifest(file);
    }

    public URL getLoaderURL() {
        if (!initialized) {
            initialized = init();
        }
        if (!initialized) {
            return null;
        }

        try {
            // Classpath modules have no module file and give null.
            return moduleFile != null ? moduleFile.toURL() : null;
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * For a directory module each help file lies under release/modules/; for a jar it sits beside
     * the jar, so /m/a.jar with help "h.jar" gives /m/h.jar. Any exception, such as a null help
     * entry, leaves null at that index.
     */
    public URL[] getHelpLoaderURLs() {
        if (helpURLs.isEmpty()) {
            return null;
        }

        URL[] urls = new URL[helpURLs.size()];
        if (!initialized) {
            initialized = init();
        }
        for (int i = 0; i < helpURLs.size(); i++) {
            try {
                if (moduleFile.isDirectory()) {
                    moduleHelp = new File(moduleFile, "release/modules/" + helpURLs.get(i));
                } else {
                    moduleHelp = new File(moduleFile.getParentFile(), helpURLs.get(i));
                }
                urls[i] = moduleHelp.toURL();
            } catch (Exception ex) {
                urls[i] = null;
            }
        }
        return urls;
    }

    /**
     * getModule gives null only when init fails; otherwise it gives the installer or the shared
     * fallback object.
     */
    public void restoreCode() {
        final ModuleInstall moduleInstall = getModule();

        if (null != moduleInstall) {
            moduleInstall.restored();
        }
    }

    /**
     * Reports ready when the module file was unreadable or no installer is available.
     */
    public boolean closing() {
        if (!initError) {
            final ModuleInstall moduleInstall = getModule();
            if (null != moduleInstall) {
                return moduleInstall.closing();
            }
        }
        // ready to close.
        return true;
    }

    public void close() {
        if (!initError) {
            final ModuleInstall moduleInstall = getModule();
            if (null != moduleInstall) {
                moduleInstall.close();
            }
        }
    }

    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        super.initStaticPropertyDescriptors();

        addNewStaticPropertyDescriptor(ModuleNode.CODE_NAME_BASE);
        addNewStaticPropertyDescriptor(ModuleNode.RELEASE);
        addNewStaticPropertyDescriptor(ModuleNode.BASE);
        addNewStaticPropertyDescriptor(ModuleNode.URL);
        addNewStaticPropertyDescriptor(ModuleNode.MANIFEST);
        addNewStaticPropertyDescriptor(ModuleNode.HELP_URL);
        addNewStaticPropertyDescriptor(ModuleNode.MODULE_INSTALL);
        addNewStaticPropertyDescriptor(ModuleNode.HELP_SET);
    }

    /**
     * A manifest without the module tag is rejected. The installer name in the manifest replaces
     * any value given by setModuleInstall and defaults to the base ModuleInstall class, and help
     * entries are appended to any already present.
     */
    private boolean initFromManifest(File file) {
        Manifest moduleManifest;
        if (manifest == null) {
            // Embedded manifest - embedded in the jar file.
            try (JarFile jarFile = new JarFile(file)) {
                moduleManifest = jarFile.getManifest();
            } catch (IOException e) {
                System.out.println("Can't find module: " + file);
                return false;
            }
        } // Separate manifest - e.g. manifests directory in exploded jar file.
        else {
            File manifestFile = new File(file, manifest);
            try (FileInputStream fileStream = new FileInputStream(manifestFile)) {
                moduleManifest = new Manifest(fileStream);
            } catch (IOException ex) {
                System.out.println("Can't find module: " + file.toString());
                return false;
            }
        }

        Attributes attr = moduleManifest.getMainAttributes();
        String codeName = attr.getValue(ModuleDescription.TAG_MAGIC);
        if (codeName == null) {
            Trace.println(null, file.toString() + " is not a valid module !");
            return false;
        }

        mainClass = attr.getValue(ModuleDescription.TAG_MAIN);
        if (mainClass == null) {
            this.mainClass = ModuleInstall.class.getName();
        }
        String value = attr.getValue(ModuleDescription.TAG_HELP_SET);
        if (value != null) {
            helpSets.add(value);
            value = attr.getValue(ModuleDescription.TAG_HELP_FILE);
            helpURLs.add(value);
        }
        // Numbered keys from 2 upward are read until the first missing number, so HelpSet2 and
        // HelpSet4 without HelpSet3 yields only HelpSet2 from this loop.
        for (int i = 2; i <= 100; i++) {
            String key = ModuleDescription.TAG_HELP_SET + Integer.toString(i);
            value = attr.getValue(key);
            if (null == value) {
                break;
            }
            helpSets.add(value);
            key = ModuleDescription.TAG_HELP_FILE + Integer.toString(i);
            value = attr.getValue(key);
            helpURLs.add(value);
        }
        return true;
    }

    /**
     * Needs a public no-argument constructor. mainClass is cleared only after a successful
     * instantiation, so later calls return the cached object; after a failure mainClass is kept
     * and the load is retried on the next call.
     */
    private synchronized ModuleInstall getModule() {
        if (!initialized) {
            initialized = init();
        }
        if (!initialized) {
            return null;
        }
        try {
            if (mainClass != null) {
                Class<?> cls = Class.forName(mainClass, true, getClassLoader());
                main = (ModuleInstall)cls.getDeclaredConstructor().newInstance();
            }
            mainClass = null;
        } catch (Exception ex) {
            Trace.println(null, "Error Loading module installer: " + mainClass);
            ex.printStackTrace();
        }
        // The fallback is one static object shared by all modules, so ModuleLoader.getModule with
        // it returns the first module using it.
        if (main == null) {
            main = ModuleNode.MODULE_NONE;
        }
        return main;
    }

    /**
     * Compares identity, not equals.
     */
    boolean equalsInstaller(ModuleInstall installer) {
        return main == installer;
    }

    private ClassLoader getClassLoader() {
        return TopManager.getDefault().systemClassLoader();
    }
}
