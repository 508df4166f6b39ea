package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Shows the properties of a node as a form: one row per property descriptor of the node, with the
 * descriptor's display name and a text field holding the value as its property editor writes it.
 * Properties without a write method or without a property editor are read-only.
 * <p>
 * Only the first of the given nodes is shown and edited. While a field holds text its editor cannot
 * convert, the field reports an error to the {@link #getErrorManager() error manager}, which disables the
 * components registered there (the host's Save button). Enter in a field asks the host to save
 * ({@link #clickSaveOrOK()}), Escape to reset ({@link #clickResetOrCancel()}).
 * <p>
 * The host supplies the buttons; this generic customizer contributes no extra buttons of its own.
 */
public class NodeCustomizerPanel extends ErrorHandlerPanel {

    private static final long serialVersionUID = 1L;

    private static final String INVALID_VALUE = "NodeCustomizerPanel.invalidValue"; //NOI18N

    private final JPanel form = new JPanel(new GridBagLayout());

    private final List<Row> rows = new ArrayList<>();

    private Node[] nodes;

    private boolean editable;

    /**
     * Creates an empty customizer; call {@link #setNodes(Node[], boolean)} to show a node.
     *
     * @param scrollable true to put the form into a scroll pane (for a panel of limited height),
     *        false to show it at its full height
     */
    public NodeCustomizerPanel(boolean scrollable) {
        super();
        setLayout(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        top.add(form, BorderLayout.NORTH);
        if (scrollable) {
            JScrollPane scrollPane = new JScrollPane(top);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            add(scrollPane, BorderLayout.CENTER);
        } else {
            add(top, BorderLayout.CENTER);
        }
    }

    /**
     * Shows the properties of the given nodes (only the first one is shown).
     *
     * @param nodes the nodes, may be null or empty
     * @param editable whether to start in edit mode; ignored when the node has no writable property
     */
    public void setNodes(Node[] nodes, boolean editable) {
        boolean oldReadOnly = isReadOnly();
        for (Row row : rows) {
            getErrorManager().setError(row.field, false);
        }
        rows.clear();
        form.removeAll();
        this.nodes = nodes;
        Node node = getNode();
        if (node != null) {
            for (PropertyDescriptor pd : node.getPropertyDescriptors()) {
                if (!pd.isHidden() && pd.getReadMethod() != null) {
                    addRow(node, pd);
                }
            }
        }
        this.editable = editable && !isReadOnly();
        updateFields();
        readValues();
        form.revalidate();
        form.repaint();
        updateHelp(node == null ? HelpCtx.NO_HELP_AVAILABLE : node.getHelpCtx());
        if (oldReadOnly != isReadOnly()) {
            readOnlyChanged();
        }
    }

    /**
     * Returns the nodes last given to {@link #setNodes(Node[], boolean)}.
     *
     * @return the nodes, or null before the first call
     */
    public Node[] getNodes() {
        return nodes;
    }

    /**
     * Tells whether the form is in edit mode.
     *
     * @return true while editing
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Switches edit mode; writable fields become editable. Has no effect while the customizer is read-only.
     *
     * @param editable true to edit
     */
    public void setEditable(boolean editable) {
        this.editable = editable && !isReadOnly();
        updateFields();
    }

    /**
     * Tells whether nothing can be edited: no node is shown or it has no writable property.
     *
     * @return true when read-only
     */
    public boolean isReadOnly() {
        return rows.stream().noneMatch(r -> r.writable);
    }

    /**
     * Readies editing. The generic customizer needs nothing, so it never cancels.
     *
     * @throws CancelException when editing must not start
     */
    public void prepareForEditing() throws CancelException {
        // nothing to prepare
    }

    /**
     * Writes the changed field texts back to the node. All texts are converted first; if one cannot be
     * converted nothing is written and the fields stay as they are.
     *
     * @throws SaveFailedException when a text cannot be converted or the node refuses a value
     * @throws CancelException when saving is cancelled
     */
    public void save() throws SaveFailedException, CancelException {
        Node node = getNode();
        if (node == null) {
            return;
        }
        List<Row> changed = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Row row : rows) {
            if (row.writable && !row.field.getText().equals(row.shownText)) {
                try {
                    row.editor.setAsText(row.field.getText());
                } catch (IllegalArgumentException e) {
                    throw failure(row, e);
                }
                changed.add(row);
                values.add(row.editor.getValue());
            }
        }
        for (int i = 0; i < changed.size(); i++) {
            Row row = changed.get(i);
            try {
                row.descriptor.getWriteMethod().invoke(node, values.get(i));
            } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                throw failure(row, e);
            }
        }
        readValues();
    }

    /**
     * Discards the edits: the fields show the node's values again.
     *
     * @throws ResetFailedException when the values cannot be read
     * @throws CancelException when resetting is cancelled
     */
    public void reset() throws ResetFailedException, CancelException {
        readValues();
    }

    /**
     * Tells whether the host may save even while fields hold wrong input. The generic customizer may not.
     *
     * @return false
     */
    protected boolean doNotDisableSaveButton() {
        return false;
    }

    /**
     * Adds the extra buttons of this customizer whose constraint is the given position. The generic
     * customizer contributes none, so this adds nothing.
     *
     * @param buttonArea the host's button area
     * @param position a position such as "beforeAllButtons" or "afterEditButton"
     */
    public void addExtraButtons(Container buttonArea, Object position) {
        // the generic customizer has no extra buttons
    }

    /**
     * Inserts one extra button into the host's button area. "beforeAllButtons" puts it first,
     * "afterAllButtons" last; otherwise the row of addInfo whose before (after) constraint equals
     * constraints puts it just before (after) that row's anchor. A button whose anchor is not in the area
     * is not added.
     *
     * @param buttonArea the host's button area
     * @param addInfo rows {anchor component, constraint placed before it, constraint placed after it}
     * @param button the extra button
     * @param constraints the button's position constraint
     */
    public void addExtraButton(Container buttonArea, Object[][] addInfo, Component button, Object constraints) {
        int index = -1;
        if ("beforeAllButtons".equals(constraints)) { //NOI18N
            index = 0;
        } else if ("afterAllButtons".equals(constraints)) { //NOI18N
            index = buttonArea.getComponentCount();
        } else {
            for (Object[] info : addInfo) {
                int anchor = info[0] instanceof Component c ? buttonArea.getComponentZOrder(c) : -1;
                if (anchor >= 0 && Objects.equals(info[1], constraints)) {
                    index = anchor;
                } else if (anchor >= 0 && Objects.equals(info[2], constraints)) {
                    index = anchor + 1;
                }
            }
        }
        if (index >= 0) {
            buttonArea.add(button, index);
            buttonArea.revalidate();
            buttonArea.repaint();
        }
    }

    /**
     * Called when the help context of the shown node changes. Does nothing by default.
     *
     * @param helpCtx the help context, {@link HelpCtx#NO_HELP_AVAILABLE} when no node is shown
     */
    protected void updateHelp(HelpCtx helpCtx) {
        // hook for the host
    }

    /**
     * Called when {@link #isReadOnly()} changes. Does nothing by default.
     */
    protected void readOnlyChanged() {
        // hook for the host
    }

    /**
     * Called when an extra button appears while nodes are shown. Does nothing by default.
     *
     * @param button the button
     * @param constraints its position constraint
     */
    protected void extraButtonAdded(Component button, Object constraints) {
        // hook for the host
    }

    /**
     * Called when an extra button goes away while nodes are shown. Does nothing by default.
     *
     * @param button the button
     */
    protected void extraButtonRemoved(Component button) {
        // hook for the host
    }

    /**
     * Asks the host to save (Enter in a field while editing). Does nothing by default.
     */
    protected void clickSaveOrOK() {
        // hook for the host
    }

    /**
     * Asks the host to reset (Escape in a field while editing). Does nothing by default.
     */
    protected void clickResetOrCancel() {
        // hook for the host
    }

    private Node getNode() {
        return nodes == null || nodes.length == 0 ? null : nodes[0];
    }

    private void addRow(Node node, PropertyDescriptor pd) {
        PropertyEditor editor = pd.createPropertyEditor(node);
        if (editor == null) {
            editor = PropertyEditorManager.findEditor(pd.getPropertyType());
        }
        Row row = new Row(pd, editor, new JTextField(20));
        JLabel label = new JLabel(pd.getDisplayName());
        label.setLabelFor(row.field);
        if (!Objects.equals(pd.getShortDescription(), pd.getDisplayName())) {
            label.setToolTipText(pd.getShortDescription());
        }
        row.field.addActionListener(e -> {
            if (editable) {
                clickSaveOrOK();
            }
        });
        row.field.registerKeyboardAction(e -> {
            if (editable) {
                clickResetOrCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
        row.field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                check(row);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                check(row);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                check(row);
            }
        });
        int y = rows.size();
        form.add(label, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.NONE, new Insets(2, 0, 2, 6), 0, 0));
        form.add(row.field, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
        rows.add(row);
    }

    private void updateFields() {
        for (Row row : rows) {
            row.field.setEditable(editable && row.writable);
        }
    }

    /** Shows the node's current values in the fields (empty when a getter fails); clears all input errors. */
    private void readValues() {
        Node node = getNode();
        for (Row row : rows) {
            Object value;
            try {
                value = row.descriptor.getReadMethod().invoke(node);
            } catch (IllegalAccessException | InvocationTargetException e) {
                value = null;
            }
            String text = null;
            if (row.editor != null) {
                row.editor.setValue(value);
                text = row.editor.getAsText();
            }
            if (text == null) {
                text = value == null ? "" : value instanceof Object[] array ? Arrays.toString(array) : value.toString();
            }
            row.shownText = text;
            row.field.setText(text);
            row.field.setCaretPosition(0);
        }
    }

    /** Reports whether the text of a writable field can be converted. */
    private void check(Row row) {
        if (!row.writable) {
            return;
        }
        boolean error = false;
        if (!row.field.getText().equals(row.shownText)) {
            try {
                row.editor.setAsText(row.field.getText());
            } catch (IllegalArgumentException e) {
                error = true;
            }
        }
        row.field.putClientProperty("JComponent.outline", error ? "error" : null); //NOI18N
        row.field.setToolTipText(error ? invalidValueText(row) : null);
        getErrorManager().setError(row.field, error);
    }

    private SaveFailedException failure(Row row, Exception cause) {
        SaveFailedException e = new SaveFailedException(invalidValueText(row));
        e.initCause(cause);
        return e;
    }

    private static String invalidValueText(Row row) {
        return BundleUtil.getFormatedString(NodeCustomizerPanel.class, INVALID_VALUE,
                new Object[] {row.descriptor.getDisplayName()});
    }

    /** One form row: a property, its editor and its field. */
    private static final class Row {

        private final PropertyDescriptor descriptor;

        private final PropertyEditor editor;

        private final JTextField field;

        /** Writable: the property has a write method and an editor to convert the text. */
        private final boolean writable;

        /** The text last read from the node. */
        private String shownText = "";

        Row(PropertyDescriptor descriptor, PropertyEditor editor, JTextField field) {
            this.descriptor = descriptor;
            this.editor = editor;
            this.field = field;
            this.writable = descriptor.getWriteMethod() != null && editor != null;
        }
    }
}
