/*
 * Shows the properties of the node related to the first activated node in a customizer panel, with
 * a button bar below that offers Edit when the nodes are viewable and Save and Reset while they
 * are being edited. Activated-node changes, whether from this component or from a followed one,
 * pass through setNodes, which ignores them while editing is in progress. edit() makes the
 * customizer editable, and save() or reset() ends editing and returns it to the editable state
 * recorded in wasEditable. updateState rebuilds the buttons, the default button and the Escape
 * binding, then signals editingStarted or editingStopped. The anonymous customizer subclass routes
 * help, read-only changes, extra buttons and save or reset clicks back into this panel.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerPanel;
import siemens.DirXjdiscover.api.swing.ButtonAreaLayout;
import siemens.DirXjdiscover.api.swing.JBasePanel;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.TopComponent;

public class PropertiesPanel extends TopComponent implements RefreshCookie {

    /**
     * Wraps the customizer with a 6-pixel margin on every side; the button area sits outside it,
     * at the south edge of the content pane.
     */
    private final JBasePanel mainPanel;

    private final NodeCustomizerPanel customizerPanel;

    private final JBasePanel buttonArea;

    private final JButton saveButton;

    private final JButton resetButton;

    private final JxButton editButton;

    private final JxButton helpButton;
    /**
     * The editable state the customizer reported right after the last setNodes; save and reset put
     * the customizer back into this state once they succeed.
     */
    private boolean wasEditable = false;
    /**
     * The new value of the activatedNodes property is cast to Node[], so that property must always
     * carry a node array; setNodes detaches this listener around its own setActivatedNodes call.
     */
    private final PropertyChangeListener activatedNodesListener = evt -> {
        Node[] nodes = (Node[]) evt.getNewValue();
        setNodes(nodes);
    };

    public PropertiesPanel() {
        super(3);
        Container contentPane = getContentPane();
        this.mainPanel = new JBasePanel();
        this.mainPanel.setLayout(new BorderLayout());
        this.mainPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
        contentPane.add(this.mainPanel, BorderLayout.CENTER);
        // Callbacks of this subclass reach the panel's buttons through PropertiesPanel.this at
        // call time, so they need the button fields to be assigned before they run.
        this.customizerPanel = new NodeCustomizerPanel(true) {
            @Override
            public void setNodes(Node[] newNodes, boolean editable) {
                super.setNodes(newNodes, editable);
                // Exempts the save button from, or subjects it to, the error manager's disabling,
                // according to doNotDisableSaveButton for the nodes just loaded.
                if (doNotDisableSaveButton()) {
                    getErrorManager().unregisterComponentForDisabling(PropertiesPanel.this.saveButton);
                } else {
                    getErrorManager().registerComponentForDisabling(PropertiesPanel.this.saveButton);
                }
            }

            protected void updateHelp(HelpCtx helpCtx) {
                PropertiesPanel.this.setHelpCtx(helpCtx);
            }

            protected void readOnlyChanged() {
                PropertiesPanel.this.updateState();
            }

            // Extra buttons supplied by the customizer are placed relative to the four fixed
            // buttons, using the constraint names listed in addInfo.
            protected void extraButtonAdded(Component button, Object constraints) {
                // each row: anchor button, constraint placed before it, constraint placed after it
                Object[][] addInfo = {new Object[]{PropertiesPanel.this.saveButton, "beforeSaveOrOkButton", "afterSaveOrOkButton"}, new Object[]{PropertiesPanel.this.resetButton, "beforeResetOrCancelButton", "afterResetOrCancelButton"}, new Object[]{PropertiesPanel.this.editButton, "beforeEditButton", "afterEditButton"}, new Object[]{PropertiesPanel.this.helpButton, "beforeHelpButton", "afterHelpButton"}};
                PropertiesPanel.this.customizerPanel.addExtraButton(PropertiesPanel.this.buttonArea, addInfo, button, constraints);
            }

            protected void extraButtonRemoved(Component button) {
                PropertiesPanel.this.buttonArea.remove(button);
            }

            public void clickSaveOrOK() {
                PropertiesPanel.this.doSave();
            }

            public void clickResetOrCancel() {
                PropertiesPanel.this.doReset();
            }
        };
        this.mainPanel.add(this.customizerPanel, BorderLayout.CENTER);
        this.buttonArea = new JBasePanel(new ButtonAreaLayout());
        this.buttonArea.setBorder(new EmptyBorder(0, 6, 6, 6));
        ResourceBundle bundle = BundleUtil.getBundle(PropertiesPanel.class);
        this.saveButton = new JButton(bundle.getString("PropertiesPanel.Save"));
        this.resetButton = new JButton(bundle.getString("PropertiesPanel.Reset"));
        this.editButton = new JxButton();
        this.editButton.setTextWithMnemonic(bundle.getString("PropertiesPanel.Edit"));
        this.helpButton = new JxButton();
        this.helpButton.setTextWithMnemonic(bundle.getString("PropertiesPanel.Help"));
        contentPane.add(this.buttonArea, BorderLayout.SOUTH);
        // Registered here so that the save button follows the error state even before any nodes
        // have been loaded.
        this.customizerPanel.getErrorManager().registerComponentForDisabling(this.saveButton);
        this.saveButton.addActionListener(e -> {
            doSave();
        });
        this.resetButton.addActionListener(e -> {
            doReset();
        });
        this.editButton.addActionListener(e -> {
            edit();
        });
        JavaHelp javaHelp = TopManager.getDefault().getJavaHelp();
        javaHelp.enableHelpOnButton(this.helpButton, HelpCtx.DEFAULT_HELP);
        // Added last, once every field it relies on has been assigned.
        addPropertyChangeListener("activatedNodes", this.activatedNodesListener);
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(PropertiesPanel.class);
    }

    /**
     * Asks a yes/no/cancel question. Yes saves, No resets, and any other answer returns false so
     * editing goes on; a save or reset that fails or is cancelled also returns false.
     */
    @Override
    public boolean canStopEditing() {
        String msg = BundleUtil.getString(PropertiesPanel.class, "PropertiesPanel.canStopEditing");
        boolean save;
        switch (JMessageBox.showConfirmDialog(this, msg)) {
            case JOptionPane.YES_OPTION:
                save = save();
                break;
            case JOptionPane.NO_OPTION:
                save = reset();
                break;
            default:
                save = false;
                break;
        }
        return save;
    }

    /**
     * Nodes from a followed component go through the same path as locally activated nodes.
     */
    protected void listentoChanged(TopComponent tc, Node[] nodes) {
        setNodes(nodes);
    }

    @Override
    public Cookie getCookie(Class cookieClass) {
        if (cookieClass == RefreshCookie.class) {
            return this;
        }
        return super.getCookie(cookieClass);
    }

    /**
     * NO_HELP_AVAILABLE and DEFAULT_HELP are both treated as no help: the help button is disabled
     * and null is passed as the help ID for the customizer and the button.
     */
    protected void setHelpCtx(HelpCtx helpCtx) {
        if (helpCtx == HelpCtx.NO_HELP_AVAILABLE || helpCtx == HelpCtx.DEFAULT_HELP) {
            helpCtx = null;
        }
        this.helpButton.setEnabled(helpCtx != null);
        JavaHelp.setHelpID(this.customizerPanel, helpCtx);
        JavaHelp.setHelpID(this.helpButton, helpCtx);
    }

    /**
     * Returns early while editing, so that a change of activation cannot replace the nodes in the
     * middle of an edit. For example, three activated nodes give a one-element array holding
     * nodes[0].getRelatedNode(1); no nodes, or a null related node, give an empty array. The
     * customizer is always loaded non-editable.
     */
    private void setNodes(Node[] nodes) {
        if (isEditing()) {
            return;
        }
        // only the related node of the first activated node is shown
        Node[] relatedNodes = new Node[Math.min(1, nodes.length)];
        if (relatedNodes.length > 0) {
            relatedNodes[0] = nodes[0].getRelatedNode(1);
            if (relatedNodes[0] == null) {
                relatedNodes = Node.EMPTY_ARRAY;
            }
        }
        this.customizerPanel.setNodes(relatedNodes, false);
        updateState();
        this.wasEditable = this.customizerPanel.isEditable();
        // Without detaching, setActivatedNodes would re-enter setNodes through the listener and
        // look up the related node of the related node.
        removePropertyChangeListener("activatedNodes", this.activatedNodesListener);
        setActivatedNodes(relatedNodes);
        addPropertyChangeListener("activatedNodes", this.activatedNodesListener);
    }

    /**
     * Returns false and leaves the state unchanged if editing may not start or prepareForEditing
     * is cancelled. Otherwise updateState swaps Edit for Save and Reset and reports
     * editingStarted.
     */
    private boolean edit() {
        if (!canStartEditing()) {
            return false;
        }
        try {
            this.customizerPanel.prepareForEditing();
        } catch (CancelException ex) {
            return false;
        }
        this.customizerPanel.setEditable(true);
        updateState();
        requestFocus();
        return true;
    }

    private void doSave() {
        if (!this.saveButton.hasFocus()) {
            // moving the focus first lets a pending edit be committed before saving
            this.saveButton.requestFocus();
            // save runs on a later event, after the focus change has been processed.
            SwingUtilities.invokeLater(this::save);
            return;
        }
        save();
    }

    /**
     * A failed or cancelled save returns false and leaves the customizer editable, so the user can
     * correct the input. On success the editable state goes back to wasEditable and updateState
     * rebuilds the buttons.
     */
    private boolean save() {
        try {
            this.customizerPanel.save();
        } catch (SaveFailedException | CancelException ex) {
            return false;
        }
        if (this.customizerPanel.isEditable() != this.wasEditable) {
            this.customizerPanel.setEditable(this.wasEditable);
        }
        updateState();
        return true;
    }

    private void doReset() {
        if (!this.resetButton.hasFocus()) {
            this.resetButton.requestFocus();
            SwingUtilities.invokeLater(this::reset);
            return;
        }
        reset();
    }

    /**
     * Mirrors save(): on failure or cancel editing continues, and on success the editable state
     * goes back to wasEditable.
     */
    private boolean reset() {
        try {
            this.customizerPanel.reset();
        } catch (ResetFailedException | CancelException ex) {
            return false;
        }
        if (this.customizerPanel.isEditable() != this.wasEditable) {
            this.customizerPanel.setEditable(this.wasEditable);
        }
        updateState();
        return true;
    }

    /**
     * Button order is the extras before all buttons, then Save and Reset when editable, Edit when
     * neither editable nor read-only, nothing when read-only, then Help, then the extras after all
     * buttons. The panel is a focus cycle root for the whole rebuild, and its previous setting is
     * restored at the end.
     */
    private void updateState() {
        boolean oldFocusCycleRoot = isFocusCycleRoot();
        if (!oldFocusCycleRoot) {
            setFocusCycleRoot(true);
        }
        this.buttonArea.removeAll();
        this.customizerPanel.addExtraButtons(this.buttonArea, "beforeAllButtons");
        if (this.customizerPanel.isEditable()) {
            this.customizerPanel.addExtraButtons(this.buttonArea, "beforeSaveOrOkButton");
            this.buttonArea.add(this.saveButton);
            this.customizerPanel.addExtraButtons(this.buttonArea, "afterSaveOrOkButton");
            this.customizerPanel.addExtraButtons(this.buttonArea, "beforeResetOrCancelButton");
            this.buttonArea.add(this.resetButton);
            this.customizerPanel.addExtraButtons(this.buttonArea, "afterResetOrCancelButton");
            getRootPane().setDefaultButton(this.saveButton);
        } else if (!this.customizerPanel.isReadOnly()) {
            this.customizerPanel.addExtraButtons(this.buttonArea, "beforeEditButton");
            this.buttonArea.add(this.editButton);
            this.customizerPanel.addExtraButtons(this.buttonArea, "afterEditButton");
        }
        this.customizerPanel.addExtraButtons(this.buttonArea, "beforeHelpButton");
        this.buttonArea.add(this.helpButton);
        this.customizerPanel.addExtraButtons(this.buttonArea, "afterHelpButton");
        this.customizerPanel.addExtraButtons(this.buttonArea, "afterAllButtons");
        JRootPane rootPane = getRootPane();
        if (this.customizerPanel.isEditable()) {
            rootPane.setDefaultButton(this.saveButton);
            // Escape resets while editing
            registerKeyboardAction(e -> {
                doReset();
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        } else {
            // The root pane can be null here, for instance while the component is not yet in a
            // window, so it is checked before the default button is cleared.
            if (rootPane != null) {
                rootPane.setDefaultButton(null);
            }
            unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false));
        }
        // The button area is hidden when nothing was added, which cannot happen while the help
        // button is always added.
        this.buttonArea.setVisible(this.buttonArea.getComponentCount() > 0);
        revalidate();
        repaint();
        if (!oldFocusCycleRoot) {
            setFocusCycleRoot(false);
        }
        // editingStarted is called on every rebuild while editable; editingStopped is called only
        // if editing was marked as in progress.
        if (this.customizerPanel.isEditable()) {
            editingStarted();
        } else if (isEditing()) {
            editingStopped();
        }
    }

    /**
     * Refreshes each node the customizer currently shows; a null node array does nothing, and the
     * wait cursor is removed in finally even if a refresh throws.
     */
    public void refresh() {
        Node[] nodes = this.customizerPanel.getNodes();
        if (nodes != null) {
            try {
                WaitCursor.show(this);
                for (Node node : nodes) {
                    node.refresh();
                }
            } finally {
                WaitCursor.hide(this);
            }
        }
    }
}
