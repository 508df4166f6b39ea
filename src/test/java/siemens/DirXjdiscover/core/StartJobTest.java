/*
 * Starts the program and checks that it comes up with the default profile: the main window is
 * showing, the active profile file is profile.xml, the window title contains the profile's display
 * name and the user settings store it as activeProfile.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.settings.SettingsManager;

/**
 * The program starts with the default profile in a fresh user folder.
 */
class StartJobTest {

    @Test
    void startShowsMainWindowWithDefaultProfile() throws Exception {
        JFrame frame = AppTestSupport.start(null);

        assertTrue(AppTestSupport.onEdt(frame::isShowing));
        assertEquals("profile.xml", Profile.getActive().getFileName()); //NOI18N
        // The title is passed as the failure message.
        assertTrue(frame.getTitle().contains(Profile.getActive().getDisplayName()), frame.getTitle());
        assertEquals("profile.xml", //NOI18N
                     SettingsManager.getUserSettings("DirXjdiscover", false).getString("activeProfile")); //NOI18N
    }
}
