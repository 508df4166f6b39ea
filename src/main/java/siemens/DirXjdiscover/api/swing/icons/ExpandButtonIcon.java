package siemens.DirXjdiscover.api.swing.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * The icon of the views bar's collapse / expand button, painted in the foreground colour of the views bar.
 */
public class ExpandButtonIcon {

    private final ImageIcon icon;

    /**
     * Loads the icon.
     *
     * @param path the class-path resource path, usually without the extension (an SVG is expected)
     */
    public ExpandButtonIcon(String path) {
        icon = IconLoader.load(IconLoader.findWithExtension(path), path, 0, 0,
                UIManager.getColor("outlook.tabbedPane.foreground")); //NOI18N
    }

    /**
     * Returns the icon.
     *
     * @return the icon, or null if it was not found
     */
    public Icon getIcon() {
        return icon;
    }
}
