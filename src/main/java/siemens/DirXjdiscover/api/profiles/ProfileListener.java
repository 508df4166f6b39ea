package siemens.DirXjdiscover.api.profiles;

import java.util.EventListener;

/**
 * Listener for profiles being opened and closed.
 */
public interface ProfileListener extends EventListener {

    /**
     * A profile was opened; it is already the active profile.
     *
     * @param ev the event
     */
    void profileOpened(ProfileEvent ev);

    /**
     * A profile is being closed; it is still the active profile.
     *
     * @param ev the event
     */
    void profileClosed(ProfileEvent ev);
}
