package siemens.DirXjdiscover.api.profiles;

import java.util.EventObject;

/**
 * A profile was opened or closed; the source is the {@link ProfileManager}.
 */
public class ProfileEvent extends EventObject {

    private final transient Profile profile;

    /**
     * Creates the event.
     *
     * @param source the profile manager
     * @param profile the opened or closed profile
     */
    public ProfileEvent(ProfileManager source, Profile profile) {
        super(source);
        this.profile = profile;
    }

    /**
     * Returns the opened or closed profile.
     *
     * @return the profile
     */
    public Profile getProfile() {
        return profile;
    }
}
