package siemens.DirXjdiscover.api.nodes;

import java.awt.Color;
import java.util.BitSet;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.ErrorManager;

/**
 * Keeps the error state of one input bean: error flags by index, a description per index and the
 * mandatory flag. Whenever the error state changes, the bean is told (to repaint its colours) and the
 * error state is reported to the {@link ErrorManager} of the nearest {@link ErrorHandlerPanel}, which
 * disables the registered buttons (e.g. OK) while a bean has an error.
 */
public class NodeBoundBeanSupport {

    /** Background of a bean with an error when the look and feel defines none. */
    public static final Color DEFAULT_ERROR_BACKGROUND = new Color(255, 204, 204);

    /** Foreground of a bean with an error when the look and feel defines none. */
    public static final Color DEFAULT_ERROR_FOREGROUND = Color.BLACK;

    /** Index of the error "mandatory value is empty", set by the beans themselves. */
    public static final int MANDATORY_ERROR = 1;

    private final JComponent bean;
    private final Runnable errorStateChanged;
    private final BitSet errors = new BitSet();
    private final Map<Integer, String> descriptions = new TreeMap<>();
    private boolean mandatory;

    /**
     * Creates the support of a bean.
     *
     * @param bean the bean whose errors are kept; it is the source reported to the ErrorManager
     * @param errorStateChanged runs after the error state has changed (typically updates the colours)
     */
    public NodeBoundBeanSupport(JComponent bean, Runnable errorStateChanged) {
        this.bean = bean;
        this.errorStateChanged = errorStateChanged;
    }

    /**
     * Returns whether the bean needs a value.
     */
    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Sets whether the bean needs a value; the bean checks its value and sets {@link #MANDATORY_ERROR}.
     */
    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * Sets or clears the error with the given index.
     */
    public void setError(int index, boolean error) {
        if (errors.get(index) != error) {
            errors.set(index, error);
            errorStateChanged.run();
            reportErrors();
        }
    }

    /**
     * Returns true while any error is set.
     */
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * Sets the text describing the error with the given index (null removes it).
     */
    public void setErrorDescription(int index, String text) {
        if (text == null) {
            descriptions.remove(index);
        } else {
            descriptions.put(index, text);
        }
    }

    /**
     * Returns the descriptions of the errors set, one per line as HTML, or null if none is set or described.
     */
    public String getErrorDescriptions() {
        StringJoiner joiner = new StringJoiner("<br>"); //NOI18N
        descriptions.forEach((index, text) -> {
            if (errors.get(index)) {
                joiner.add(text);
            }
        });
        return joiner.length() == 0 ? null : "<html>" + joiner + "</html>"; //NOI18N
    }

    /**
     * Reports the current error state of the bean to the ErrorManager of the nearest ErrorHandlerPanel, if any.
     */
    public void reportErrors() {
        ErrorManager errorManager = ErrorHandlerPanel.findErrorManager(bean);
        if (errorManager != null) {
            errorManager.setError(bean, hasErrors());
        }
    }

    /**
     * Shows the error state on the bean: the error colours (UIManager {@code TextField.errorBackground} and
     * {@code TextField.errorForeground}, else the defaults) and the error descriptions as tool tip; without
     * errors the look and feel colours of {@code uiPrefix} (e.g. "TextField") and no tool tip.
     */
    public void updateColors(String uiPrefix) {
        if (hasErrors()) {
            bean.setBackground(Objects.requireNonNullElse(UIManager.getColor("TextField.errorBackground"), //NOI18N
                    DEFAULT_ERROR_BACKGROUND));
            bean.setForeground(Objects.requireNonNullElse(UIManager.getColor("TextField.errorForeground"), //NOI18N
                    DEFAULT_ERROR_FOREGROUND));
            bean.setToolTipText(getErrorDescriptions());
        } else {
            boolean editable = !(bean instanceof JTextComponent) || ((JTextComponent) bean).isEditable();
            Color background = editable ? null : UIManager.getColor(uiPrefix + ".inactiveBackground"); //NOI18N
            bean.setBackground(background != null ? background : UIManager.getColor(uiPrefix + ".background")); //NOI18N
            bean.setForeground(UIManager.getColor(uiPrefix + ".foreground")); //NOI18N
            bean.setToolTipText(null);
        }
    }
}
