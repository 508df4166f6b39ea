/*
 * Concrete subclass of ProfileManager that declares no members, so every behavior is inherited.
 */
package siemens.DirXjdiscover.core.profiles;

import siemens.DirXjdiscover.api.profiles.ProfileManager;

public class ProfileManagerImpl extends ProfileManager {
}
