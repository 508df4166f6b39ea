package siemens.DirXjdiscover.api.views;

import java.awt.Color;
import java.beans.IntrospectionException;

import siemens.DirXjdiscover.api.nodes.AbstractNode;

/**
 * A view of a {@link ViewGroup}. Its first child is the configuration node of the panel tree the view
 * shows. XML properties: <code>name</code>, <code>displayName</code>, <code>icon</code>,
 * <code>shortDescription</code>, <code>permanent</code> and <code>titleBackground</code> ("r,g,b").
 */
public class View extends AbstractNode {

    private boolean permanent;
    private Color titleBackground;

    /** Creates an empty view. */
    public View() {
    }

    /**
     * Tells whether the panels of this view stay cached while another view is shown.
     *
     * @return true for a permanent view
     */
    public boolean isPermanent() {
        return permanent;
    }

    /**
     * Sets whether the view is permanent; fires "permanent".
     *
     * @param permanent the new value
     */
    public void setPermanent(boolean permanent) {
        boolean old = this.permanent;
        this.permanent = permanent;
        firePropertyChange("permanent", old, permanent); //NOI18N
    }

    /**
     * Returns the background colour of the view's title bar.
     *
     * @return the colour, or null for the default
     */
    public Color getTitleBackground() {
        return titleBackground;
    }

    /**
     * Sets the background colour of the view's title bar; fires "titleBackground".
     *
     * @param titleBackground the colour, or null for the default
     */
    public void setTitleBackground(Color titleBackground) {
        Color old = this.titleBackground;
        this.titleBackground = titleBackground;
        firePropertyChange("titleBackground", old, titleBackground); //NOI18N
    }

    /** Registers <code>permanent</code> and <code>titleBackground</code>. */
    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        super.initStaticPropertyDescriptors();
        addNewStaticPropertyDescriptor("permanent"); //NOI18N
        addNewStaticPropertyDescriptor("titleBackground"); //NOI18N
    }
}
