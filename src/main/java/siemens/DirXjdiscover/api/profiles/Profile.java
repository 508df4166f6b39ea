package siemens.DirXjdiscover.api.profiles;

import java.beans.IntrospectionException;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.views.Views;

/**
 * A profile: the root element of a profile XML file, holding the {@link Views}. XML properties:
 * <code>appName</code>, <code>appIconName</code>, <code>windowTitle</code> (a MessageFormat pattern:
 * {0} application name, {1} profile display name) and those of {@link AbstractNode}.
 */
public class Profile extends AbstractNode {

    private String appName;
    private String appIconName;
    private String windowTitle;
    private String fileName;

    /** Creates an empty profile. */
    public Profile() {
    }

    /**
     * Returns the active profile.
     *
     * @return the profile, or null
     */
    public static Profile getActive() {
        return TopManager.getDefault().getProfileManager().getActiveProfile();
    }

    /**
     * Returns the application name.
     *
     * @return the name, or null for the default
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Sets the application name; fires "appName".
     *
     * @param appName the name
     */
    public void setAppName(String appName) {
        String old = this.appName;
        this.appName = appName;
        firePropertyChange("appName", old, appName); //NOI18N
    }

    /**
     * Returns the resource name of the application icon (legacy layout).
     *
     * @return the icon name, or null for the default
     */
    public String getAppIconName() {
        return appIconName;
    }

    /**
     * Sets the resource name of the application icon; fires "appIconName".
     *
     * @param appIconName the icon name
     */
    public void setAppIconName(String appIconName) {
        String old = this.appIconName;
        this.appIconName = appIconName;
        firePropertyChange("appIconName", old, appIconName); //NOI18N
    }

    /**
     * Returns the window title pattern.
     *
     * @return the pattern, or null for the default
     */
    public String getWindowTitle() {
        return windowTitle;
    }

    /**
     * Sets the window title pattern; fires "windowTitle".
     *
     * @param windowTitle the pattern
     */
    public void setWindowTitle(String windowTitle) {
        String old = this.windowTitle;
        this.windowTitle = windowTitle;
        firePropertyChange("windowTitle", old, windowTitle); //NOI18N
    }

    /**
     * Returns the file name the profile was opened with, as listed by
     * {@link ProfileManager#getAllProfiles()}.
     *
     * @return the file name, or null
     */
    public String getFileName() {
        return fileName;
    }

    /* set by the ProfileManager */
    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the views of this profile.
     *
     * @return the first Views child, or null
     */
    public Views getViews() {
        Views[] views = getChildren(Views.class);
        return (views.length > 0) ? views[0] : null;
    }

    /** Registers <code>appName</code>, <code>appIconName</code> and <code>windowTitle</code>. */
    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        super.initStaticPropertyDescriptors();
        addNewStaticPropertyDescriptor("appName"); //NOI18N
        addNewStaticPropertyDescriptor("appIconName"); //NOI18N
        addNewStaticPropertyDescriptor("windowTitle"); //NOI18N
    }
}
