package siemens.DirXjdiscover.api.settings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.DirectoryUtilities;

/**
 * Gives the settings objects, one per file. User settings live in
 * {@code <user dir>/settings/<name>.properties}; profile-specific ones in
 * {@code <user dir>/settings/<active profile file name without .xml>/<name>.properties}.
 * System settings are read (only) from {@code ${dirxjdiscover.home}/settings/<name>.properties}.
 * The name may contain '/' for sub folders. A missing file gives empty settings.
 */
public final class SettingsManager {

    private static final String SETTINGS_DIR = "settings"; //NOI18N
    private static final String GENERAL = "General"; //NOI18N

    /**
     * Keyed by the resolved file, so one name under two active profiles gives two Settings
     * objects, and a repeated call for the same file returns the same object.
     */
    private static final Map<Path, Settings> USER = new HashMap<>();
    private static final Map<Path, Settings> SYSTEM = new HashMap<>();

    private SettingsManager() {
    }

    /**
     * Returns read-only system settings.
     *
     * @param name the settings name
     * @param profileSpecific true for the settings of the active profile
     * @return the settings, never null
     */
    public static synchronized Settings getSystemSettings(String name, boolean profileSpecific) {
        Path home = Path.of(System.getProperty("dirxjdiscover.home", "")); //NOI18N
        Path file = home.resolve(relativePath(name, profileSpecific));
        return SYSTEM.computeIfAbsent(file, f -> new Settings(f, false));
    }

    /**
     * Returns user settings; the folder is resolved now (user dir and active profile at call time).
     *
     * @param name the settings name
     * @param profileSpecific true for the settings of the active profile (without an active profile
     *                        the common user settings are used)
     * @return the settings, never null
     */
    public static synchronized Settings getUserSettings(String name, boolean profileSpecific) {
        Path file = DirectoryUtilities.getUserDir().toPath().resolve(relativePath(name, profileSpecific));
        return USER.computeIfAbsent(file, f -> new Settings(f, true));
    }

    /**
     * @return the general user settings (not profile-specific)
     */
    public static Settings getUserGeneralSettings() {
        return getUserSettings(GENERAL, false);
    }

    /**
     * Writes all modified user settings.
     */
    public static void saveAll() {
        List<Settings> all;
        // Copies under the lock and flushes outside it, so writing files does not hold the class
        // lock, and entries added meanwhile by getUserSettings do not disturb the iteration.
        synchronized (SettingsManager.class) {
            all = new ArrayList<>(USER.values());
        }
        all.forEach(Settings::flush);
    }

    /** Path of a settings file relative to the user or home dir. */
    private static Path relativePath(String name, boolean profileSpecific) {
        Path dir = Path.of(SETTINGS_DIR);
        // Without a TopManager or an active profile, profile-specific settings fall back to the
        // common folder.
        Profile profile = profileSpecific && TopManager.getDefault() != null
                ? TopManager.getDefault().getProfileManager().getActiveProfile() : null;
        if (profile != null && profile.getFileName() != null) {
            // Only the last path element is used, and ".xml" is stripped in any case:
            // "/p/Prod.XML" gives the folder "Prod".
            String profileName = Path.of(profile.getFileName()).getFileName().toString();
            if (profileName.toLowerCase().endsWith(".xml")) { //NOI18N
                profileName = profileName.substring(0, profileName.length() - ".xml".length()); //NOI18N
            }
            dir = dir.resolve(profileName);
        }
        // Example: name "TopComponents/Browse" with profile "Prod" gives
        // settings/Prod/TopComponents/Browse.properties.
        return dir.resolve(name + ".properties"); //NOI18N
    }
}
