package siemens.DirXjdiscover.api.profiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.XmlNodeReader;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.DirectoryUtilities;

/**
 * Opens, lists and switches profiles. A profile file <code>NAME</code> is looked up in
 * <code>&lt;user dir&gt;/profiles/</code>, then <code>${dirxjdiscover.home}/profiles/</code>, then as
 * the classpath resource <code>profiles/NAME</code>. Listeners are called on the caller's thread.
 */
public class ProfileManager {

    /** The default profile, also available on the classpath. */
    private static final String DEFAULT_PROFILE = "profile.xml"; //NOI18N
    private static final String PROFILES_DIR = "profiles"; //NOI18N
    private static final String PANEL_NODES = "siemens.DirXjdiscover.core.panels.nodes."; //NOI18N

    /** The XML element names of a profile and their node classes. */
    private static final String[][] ELEMENT_NAMES = {
        {"profile", Profile.class.getName()}, //NOI18N
        {"views", "siemens.DirXjdiscover.api.views.Views"}, //NOI18N
        {"viewGroup", "siemens.DirXjdiscover.api.views.ViewGroup"}, //NOI18N
        {"view", "siemens.DirXjdiscover.api.views.View"}, //NOI18N
        {"node", "siemens.DirXjdiscover.api.nodes.AbstractNode"}, //NOI18N
        {"treePanel", PANEL_NODES + "TreePanelNode"}, //NOI18N
        {"listPanel", PANEL_NODES + "ListPanelNode"}, //NOI18N
        {"simpleListPanel", PANEL_NODES + "SimpleListPanelNode"}, //NOI18N
        {"iconPanel", PANEL_NODES + "IconPanelNode"}, //NOI18N
        {"htmlPanel", PANEL_NODES + "HtmlPanelNode"}, //NOI18N
        {"propertiesPanel", PANEL_NODES + "PropertiesPanelNode"}, //NOI18N
        {"splitPanel", PANEL_NODES + "SplitPanelNode"}, //NOI18N
        {"tabbedPanel", PANEL_NODES + "TabbedPanelNode"}, //NOI18N
        {"borderPanel", PANEL_NODES + "BorderPanelNode"}, //NOI18N
        {"titledPanel", PANEL_NODES + "TitledPanelNode"}, //NOI18N
    };

    private final List<ProfileListener> listeners = new CopyOnWriteArrayList<>();
    private Profile activeProfile;

    /** Creates a manager without an active profile. */
    public ProfileManager() {
    }

    /**
     * Returns the active profile.
     *
     * @return the profile, or null
     */
    public Profile getActiveProfile() {
        return activeProfile;
    }

    /**
     * Switches the active profile: fires profileClosed for the old one while it is still active,
     * then makes the new one active and fires profileOpened.
     *
     * @param profile the new profile, or null to close the active one only
     */
    public void setActiveProfile(Profile profile) {
        Profile old = activeProfile;
        if (profile == old) {
            return;
        }
        if (old != null) {
            ProfileEvent ev = new ProfileEvent(this, old);
            for (ProfileListener l : listeners) {
                l.profileClosed(ev);
            }
        }
        activeProfile = profile;
        if (profile != null) {
            ProfileEvent ev = new ProfileEvent(this, profile);
            for (ProfileListener l : listeners) {
                l.profileOpened(ev);
            }
        }
    }

    /**
     * Reads a profile, makes it the active one and stores its name as the user setting
     * "activeProfile".
     *
     * @param name the file name, e.g. "profile.xml"
     * @throws IOException if the profile is missing or invalid
     */
    public void openProfile(String name) throws IOException {
        URL url = findProfile(name);
        if (url == null) {
            throw new FileNotFoundException("Profile not found: " + name); //NOI18N
        }
        XmlNodeReader reader = new XmlNodeReader();
        reader.registerXmlElementNames(ELEMENT_NAMES);
        Node root = reader.readNodes(url.toString());
        if (!(root instanceof Profile profile) || profile.getViews() == null) {
            throw new IOException("Not a profile with views: " + url); //NOI18N
        }
        profile.setFileName(name);
        setActiveProfile(profile);

        Settings settings = SettingsManager.getUserSettings("DirXjdiscover", false); //NOI18N
        settings.setString("activeProfile", name); //NOI18N
        settings.flush();
    }

    /**
     * Lists the profile files (*.xml) of the user and the home profile folders, plus the default
     * profile of the classpath.
     *
     * @return the file names, sorted, without duplicates (ignoring case)
     */
    public String[] getAllProfiles() {
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (File dir : profileDirectories()) {
            String[] files = dir.list((d, n) -> n.toLowerCase().endsWith(".xml")); //NOI18N
            if (files != null) {
                names.addAll(List.of(files));
            }
        }
        if (ProfileManager.class.getClassLoader().getResource(PROFILES_DIR + "/" + DEFAULT_PROFILE) != null) { //NOI18N
            names.add(DEFAULT_PROFILE);
        }
        return names.toArray(new String[0]);
    }

    /**
     * Adds a listener.
     *
     * @param l the listener
     */
    public void addProfileListener(ProfileListener l) {
        listeners.add(l);
    }

    private URL findProfile(String name) throws IOException {
        for (File dir : profileDirectories()) {
            File file = new File(dir, name);
            if (file.isFile()) {
                return file.toURI().toURL();
            }
        }
        return ProfileManager.class.getClassLoader().getResource(PROFILES_DIR + "/" + name); //NOI18N
    }

    /* the user and the home profile folders that are set */
    private static List<File> profileDirectories() {
        List<File> dirs = new ArrayList<>(2);
        File userDir = DirectoryUtilities.getUserDir();
        if (userDir != null) {
            dirs.add(new File(userDir, PROFILES_DIR));
        }
        String home = System.getProperty("dirxjdiscover.home"); //NOI18N
        if (home != null) {
            dirs.add(new File(home, PROFILES_DIR));
        }
        return dirs;
    }
}
