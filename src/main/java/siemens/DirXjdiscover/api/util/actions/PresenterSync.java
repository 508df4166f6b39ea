/*
 * Copies each property change an action fires onto one button or menu item; SystemAction registers
 * one per presenter it builds, and each event updates the matching button setting while other
 * properties are ignored.
 */
package siemens.DirXjdiscover.api.util.actions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Keeps a presenter (menu item or button) in step with its action.
 */
final class PresenterSync implements PropertyChangeListener {

    private final AbstractButton button;
    /**
     * False for tool bar buttons built with an icon, so later name changes never add text beside
     * the icon.
     */
    private final boolean showText;

    PresenterSync(AbstractButton button, boolean showText) {
        this.button = button;
        this.showText = showText;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        var value = e.getNewValue();
        switch (e.getPropertyName()) {
            // Boolean.TRUE.equals turns a null new value into false instead of failing on
            // unboxing.
            case "enabled" -> button.setEnabled(Boolean.TRUE.equals(value)); //NOI18N
            case Action.NAME -> {
                if (showText) {
                    button.setText((String) value);
                }
            }
            case Action.SMALL_ICON -> button.setIcon((Icon) value);
            case Action.SHORT_DESCRIPTION -> button.setToolTipText((String) value);
            case BooleanStateAction.PROP_BOOLEAN_STATE -> button.setSelected(Boolean.TRUE.equals(value));
            default -> {
                // not shown by presenters
            }
        }
    }
}
