package siemens.DirXjdiscover.api.windows;

/**
 * A panel that holds other panels (split, tabbed, border and view panels).
 */
public interface TopComponentContainer {

    /**
     * Returns the contained panels.
     *
     * @return the panels, never null
     */
    TopComponent[] getTopComponents();

    /**
     * Tells whether a panel is contained.
     *
     * @param tc the panel
     * @return true if contained
     */
    boolean containsTopComponent(TopComponent tc);

    /**
     * Returns the selected panel (for containers that show one at a time).
     *
     * @return the panel, or null
     */
    TopComponent getSelectedTopComponent();

    /**
     * Selects a panel (for containers that show one at a time).
     *
     * @param tc the panel
     */
    void setSelectedTopComponent(TopComponent tc);

    /**
     * Adds a panel.
     *
     * @param tc          the panel
     * @param constraints container-specific constraints, or null
     * @return true if added
     */
    boolean addTopComponent(TopComponent tc, Object constraints);

    /**
     * Removes a panel.
     *
     * @param tc the panel
     */
    void removeTopComponent(TopComponent tc);

    /**
     * Tells whether a panel can be added.
     *
     * @param tc          the panel
     * @param constraints container-specific constraints, or null
     * @return true if it can be added
     */
    boolean canAdd(TopComponent tc, Object constraints);
}
