package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

/**
 * An action with an on/off state, presented as check box menu items and toggle buttons. Each state change fires
 * the property change {@code "booleanState"}.
 */
public class BooleanStateAction extends SystemAction {

    static final String PROP_BOOLEAN_STATE = "booleanState"; //NOI18N

    private boolean booleanState;

    /**
     * Creates an action whose texts are set by the subclass.
     */
    public BooleanStateAction() {
    }

    /**
     * Creates an action with a name and an icon.
     *
     * @param name the name
     * @param icon the icon (may be null)
     */
    public BooleanStateAction(String name, Icon icon) {
        putValue(NAME, name);
        putValue(SMALL_ICON, icon);
    }

    /**
     * Returns the state.
     *
     * @return true if the action is on
     */
    public boolean getBooleanState() {
        return booleanState;
    }

    /**
     * Sets the state and fires {@code "booleanState"} if it changed.
     *
     * @param state the new state
     */
    public void setBooleanState(boolean state) {
        var old = booleanState;
        booleanState = state;
        firePropertyChange(PROP_BOOLEAN_STATE, old, state);
    }

    /**
     * Toggles the state.
     *
     * @param e the event (may be null)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        setBooleanState(!getBooleanState());
    }

    /**
     * Returns a check box menu item showing the state.
     */
    @Override
    public JMenuItem getMenuPresenter() {
        return createCheckBoxItem();
    }

    /**
     * Returns a check box menu item showing the state.
     */
    @Override
    public JMenuItem getPopupPresenter() {
        return createCheckBoxItem();
    }

    /**
     * Returns a toggle button showing the state.
     */
    @Override
    public JComponent getToolbarPresenter() {
        var button = new JToggleButton();
        initToolbarButton(button);
        button.setSelected(booleanState);
        button.addActionListener(this);
        return button;
    }

    private JMenuItem createCheckBoxItem() {
        var item = new JCheckBoxMenuItem();
        initJMenuItem(item);
        item.setSelected(booleanState);
        item.addActionListener(this);
        return item;
    }
}
