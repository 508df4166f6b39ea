package siemens.DirXjdiscover.api.windows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

/**
 * A panel of the main window. Panels of a view are built from their configuration nodes
 * ({@link #createFromNodeAndInit}); they have activated nodes, per-panel settings, a title, and take part in
 * focus activation and the editing protocol of the {@link TopComponentRegistry}.
 * Children go into the {@link #getContentPane() content pane}.
 */
public class TopComponent extends JPanel {

    /** An empty array. */
    public static final TopComponent[] EMPTY_ARRAY = new TopComponent[0];

    static final String PROP_ACTIVATED_NODES = "activatedNodes"; //NOI18N
    private static final String PROP_TITLE = "title"; //NOI18N
    private static final String PROP_STATUS_LABEL = "statusLabel"; //NOI18N

    private static final TopComponentRegistry REGISTRY = new TopComponentRegistry();

    /**
     * One static label shared by all panels; listeners see TopComponent.class as the source.
     */
    private static final PropertyChangeSupport STATUS_LABEL_SUPPORT = new PropertyChangeSupport(TopComponent.class);
    private static String statusLabelText;

    /**
     * Null while not queuing; a list only between setInvokeLaterEnabled(true) and (false).
     */
    private static List<Runnable> invokeLaterQueue;

    private final JPanel contentPane = new JPanel(new BorderLayout());
    private final JComponent editingBlocker = new JComponent() { };
    private final boolean activatable;

    private Node configNode;
    private Node root;
    private Node[] activatedNodes = Node.EMPTY_ARRAY;
    private String title;
    private transient Settings settings;
    private boolean stateRestored;

    /**
     * Creates a panel that is activated by focus.
     */
    public TopComponent() {
        this(true);
    }

    /**
     * Creates a panel.
     *
     * @param activatable true if the panel is activated when it (or a child) gets the focus; containers pass false
     */
    public TopComponent(boolean activatable) {
        this.activatable = activatable;
        // Gives the blocker and the content pane the same full inner area.
        setLayout(new FillLayout());
        contentPane.setOpaque(false);
        editingBlocker.setVisible(false);
        // The same adapter also listens to motion, so moves and drags over a blocked panel stop at
        // the blocker and never reach the content below.
        var interceptor = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The click is consumed even if the editing panel agrees to stop; the user must
                // click again.
                e.consume();
                REGISTRY.getCanStopEditingRunnable().run();
            }
        };
        editingBlocker.addMouseListener(interceptor);
        editingBlocker.addMouseMotionListener(interceptor);
        // Added first, so it has index 0 and lies above the content pane in Swing's order; when
        // visible it takes the mouse events for the whole panel.
        add(editingBlocker);
        add(contentPane);
        // Every instance joins the registry, including panels that are never shown.
        REGISTRY.register(this);
    }

    /**
     * Creates a panel that is activated by focus.
     *
     * @param kind the panel kind (informative only)
     */
    protected TopComponent(int kind) {
        this(true);
    }

    /**
     * Creates a panel.
     *
     * @param kind        the panel kind (informative only)
     * @param activatable true if the panel is activated when it (or a child) gets the focus
     */
    protected TopComponent(int kind, boolean activatable) {
        this(activatable);
    }

    /**
     * Returns the container for the panel's children (BorderLayout).
     *
     * @return the content pane
     */
    public Container getContentPane() {
        return contentPane;
    }

    boolean isActivatable() {
        return activatable;
    }

    // -------------------------------------------------------------------------
    //  configuration, root, activated nodes
    // -------------------------------------------------------------------------

    /**
     * Sets the configuration node; the title becomes its display name. Subclasses read their properties and build
     * their children after calling super.
     *
     * @param configNode the configuration node
     */
    public void setConfigNode(Node configNode) {
        this.configNode = configNode;
        // The settings name derives from the config node path, so it is resolved again on the next
        // getSettings.
        this.settings = null;
        setTitle(configNode != null ? configNode.getDisplayName() : null);
    }

    /**
     * Returns the configuration node.
     *
     * @return the node, or null
     */
    public Node getConfigNode() {
        return configNode;
    }

    /**
     * Sets the root node shown by the panel.
     *
     * @param root the root node
     */
    public void setRoot(Node root) {
        this.root = root;
    }

    /**
     * Returns the root node shown by the panel.
     *
     * @return the root node, or null
     */
    public Node getRoot() {
        return root;
    }

    /**
     * Sets the activated (selected) nodes and fires {@code "activatedNodes"}. Null means none; an unchanged set is
     * ignored.
     *
     * @param nodes the nodes, or null
     */
    public void setActivatedNodes(Node[] nodes) {
        // Cloned, so later changes to the caller's array do not alter the stored set;
        // Arrays.equals compares in order, so the same nodes reordered still fire.
        var newNodes = nodes != null ? nodes.clone() : Node.EMPTY_ARRAY;
        if (Arrays.equals(activatedNodes, newNodes)) {
            return;
        }
        var old = activatedNodes;
        activatedNodes = newNodes;
        // Panel listeners, including listento links, are told before the registry.
        firePropertyChange(PROP_ACTIVATED_NODES, old, newNodes);
        REGISTRY.activatedNodesChanged(this, old, newNodes);
    }

    /**
     * Returns the activated nodes.
     *
     * @return the nodes, never null
     */
    public Node[] getActivatedNodes() {
        // Returns the stored array itself; callers must not change it.
        return activatedNodes;
    }

    /**
     * Tells whether the activated nodes are recorded in the view's history (from the configuration node).
     *
     * @return true if recorded
     */
    public boolean getRecordInHistory() {
        // False when the config node is null or not a TopComponentNode.
        return configNode instanceof TopComponentNode node && node.getRecordInHistory();
    }

    /**
     * Called when the panel this one listens to ({@code listento} of the configuration node) changes its activated
     * nodes, and once when the link is made.
     *
     * @param tc    the panel listened to
     * @param nodes its activated nodes, never null
     */
    protected void listentoChanged(TopComponent tc, Node[] nodes) {
        // nothing by default
    }

    // -------------------------------------------------------------------------
    //  settings
    // -------------------------------------------------------------------------

    /**
     * Returns the profile-specific settings of this panel, named after the view and the configuration node path.
     *
     * @return the settings
     */
    public Settings getSettings() {
        if (settings == null) {
            // Resolved with the profile active at the first call; a later profile switch keeps
            // this file until setConfigNode.
            settings = SettingsManager.getUserSettings(settingsName(), true);
        }
        return settings;
    }

    private String settingsName() {
        var path = new StringBuilder();
        var node = configNode;
        // Walks up through the TopComponentNode ancestors; the first other ancestor is the view.
        // An unnamed node uses its index in the parent (0 without a parent). Example: view
        // "Browse", node "split", unnamed child at index 1 gives "TopComponents/Browse.split.1";
        // with no view node the result is "TopComponents/default" plus the path.
        while (node instanceof TopComponentNode) {
            var parent = node.getParent();
            var name = node.getName() != null ? node.getName()
                    : String.valueOf(parent != null ? parent.getIndexOfChild(node) : 0);
            path.insert(0, "." + name); //NOI18N
            node = parent;
        }
        var view = (node != null && node.getName() != null) ? node.getName() : "default"; //NOI18N
        return "TopComponents/" + view + path; //NOI18N
    }

    /**
     * Saves the panel state; called when the panel leaves the window (view change, profile close, exit).
     *
     * @param settings the panel's settings
     */
    protected void saveState(Settings settings) {
        // nothing by default
    }

    /**
     * Restores the panel state; called by {@link #createFromNodeAndInit} on every panel of the tree.
     *
     * @param settings the panel's settings
     */
    protected void restoreState(Settings settings) {
        // nothing by default
    }

    /**
     * Sets the help ID of the panel from {@link #getHelpCtx()} when it joins the window (F1 shows its help).
     */
    @Override
    public void addNotify() {
        super.addNotify();
        JavaHelp.setHelpID(this, getHelpCtx());
    }

    /**
     * Saves the state of a restored panel when it leaves the window.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        // Only panels built by createFromNodeAndInit save; this runs on every removal, so a panel
        // removed twice saves twice.
        if (stateRestored) {
            saveState(getSettings());
        }
    }

    // -------------------------------------------------------------------------
    //  activation and editing
    // -------------------------------------------------------------------------

    /**
     * Called when the panel becomes the registry's activated panel.
     */
    protected void componentActivated() {
        // nothing by default
    }

    /**
     * Called when the panel stops being the registry's activated panel.
     */
    protected void componentDeactivated() {
        // nothing by default
    }

    /**
     * Tells whether this panel may start editing: true if no other panel edits or the editing one agrees to stop.
     *
     * @return true if editing may start
     */
    public boolean canStartEditing() {
        var editing = REGISTRY.getEditingTopComponent();
        // The editing panel's canStopEditing may itself end the edit, changing the registry's
        // editing panel.
        return editing == null || editing == this || editing.canStopEditing();
    }

    /**
     * Makes this panel the editing panel and disables the others; does nothing if it already edits.
     */
    public void editingStarted() {
        // Avoids telling the registry again while this panel already edits.
        if (!isEditing()) {
            REGISTRY.setEditing(this);
        }
    }

    /**
     * Ends the editing of this panel and enables the others again.
     */
    public void editingStopped() {
        if (isEditing()) {
            REGISTRY.setEditing(null);
        }
    }

    /**
     * Tells whether this panel is the editing panel.
     *
     * @return true if editing
     */
    public boolean isEditing() {
        return REGISTRY.getEditingTopComponent() == this;
    }

    /**
     * Asked before the editing may end (e.g. by a click on a disabled panel); may save or discard the edit.
     *
     * @return true if the editing has ended or may end
     */
    public boolean canStopEditing() {
        return true;
    }

    /**
     * Disables the panel while another one edits: mouse input is intercepted and a click asks the editing panel to
     * stop ({@link TopComponentRegistry#getCanStopEditingRunnable()}). Containers override this to do nothing.
     *
     * @param disabled true to disable
     */
    protected void setDisabledForEditing(boolean disabled) {
        editingBlocker.setVisible(disabled);
    }

    // -------------------------------------------------------------------------
    //  title, help, cookies, status label
    // -------------------------------------------------------------------------

    /**
     * Returns the title (a tab caption, for example).
     *
     * @return the title, or null
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title and fires {@code "title"}.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        var old = this.title;
        this.title = title;
        firePropertyChange(PROP_TITLE, old, title);
    }

    /**
     * Returns the help context: that of the configuration node, else the default help.
     *
     * @return the help context
     */
    public HelpCtx getHelpCtx() {
        return configNode != null ? configNode.getHelpCtx() : HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returns a cookie (capability) of this panel.
     *
     * @param cookieClass the cookie interface
     * @return the cookie, or null (the default)
     */
    public Cookie getCookie(Class<?> cookieClass) {
        return null;
    }

    /**
     * Sets the text of the status label shared by all panels (shown in the status bar).
     *
     * @param text the text, or null
     */
    protected void setStatusText(String text) {
        setStatusLabel(text);
    }

    /**
     * Returns a snapshot of the status label, for {@link #setStatusLabelState}.
     *
     * @return an opaque state
     */
    public static Object getStatusLabelState() {
        return statusLabelText;
    }

    /**
     * Restores a status label snapshot.
     *
     * @param state a state from {@link #getStatusLabelState}, or null
     */
    public static void setStatusLabelState(Object state) {
        // Any state that is not a String empties the label.
        setStatusLabel(state instanceof String text ? text : null);
    }

    /**
     * Empties the status label.
     */
    public static void clearStatusLabel() {
        setStatusLabel(null);
    }

    private static void setStatusLabel(String text) {
        var old = statusLabelText;
        statusLabelText = text;
        // PropertyChangeSupport fires nothing when the old and new text are equal and not null.
        STATUS_LABEL_SUPPORT.firePropertyChange(PROP_STATUS_LABEL, old, text);
    }

    static void addStatusLabelListener(PropertyChangeListener listener) {
        STATUS_LABEL_SUPPORT.addPropertyChangeListener(listener);
    }

    // -------------------------------------------------------------------------
    //  registry, deferred runnables
    // -------------------------------------------------------------------------

    /**
     * Returns the registry of all panels.
     *
     * @return the registry
     */
    public static TopComponentRegistry getRegistry() {
        return REGISTRY;
    }

    /**
     * Runs a runnable later: while a view is being built ({@link #setInvokeLaterEnabled}(true)) it is queued and
     * run when building ends; otherwise it is posted to the event queue.
     *
     * @param runnable the runnable
     */
    public static void invokeLater(Runnable runnable) {
        if (invokeLaterQueue != null) {
            invokeLaterQueue.add(runnable);
        } else {
            EventQueue.invokeLater(runnable);
        }
    }

    /**
     * Switches queuing of {@link #invokeLater} on (view building starts) or off (it ends: the queue is run).
     *
     * @param enabled true to queue
     */
    public static void setInvokeLaterEnabled(boolean enabled) {
        if (enabled) {
            // A second enable keeps the existing queue; there is no nesting count, so the first
            // disable runs everything.
            if (invokeLaterQueue == null) {
                invokeLaterQueue = new ArrayList<>();
            }
        } else if (invokeLaterQueue != null) {
            // The field is cleared before running, so runnables that call invokeLater go to the
            // event queue instead of growing the list being iterated. Queued runnables run at once
            // on the caller's thread, in queued order.
            var queue = invokeLaterQueue;
            invokeLaterQueue = null;
            queue.forEach(Runnable::run);
        }
    }

    // -------------------------------------------------------------------------
    //  creation from configuration nodes
    // -------------------------------------------------------------------------

    /**
     * Creates the panel named by a configuration node (a {@link TopComponentNode}) and configures it; containers
     * create their children the same way.
     *
     * @param node the configuration node
     * @return the panel
     * @throws IllegalStateException if the panel class cannot be instantiated
     */
    public static TopComponent createFromNode(Node node) {
        // Throws ClassCastException, not IllegalStateException, when the node is not a
        // TopComponentNode or the class is not a TopComponent.
        var className = ((TopComponentNode) node).getTopComponentClassName();
        TopComponent tc;
        try {
            // Needs a no-arg constructor; a non-public one ends in IllegalAccessException, wrapped
            // below. The TopManager's loader lets classes from modules be found.
            tc = (TopComponent) Class.forName(className, true, classLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the panel " + className, e); //NOI18N
        }
        tc.setConfigNode(node);
        return tc;
    }

    private static ClassLoader classLoader() {
        var topManager = TopManager.getDefault();
        return topManager != null ? topManager.systemClassLoader() : TopComponent.class.getClassLoader();
    }

    /**
     * Creates the panel tree of a view: {@link #createFromNode}, then restores the state of every panel and links
     * the panels that listen to another ({@code listento}).
     *
     * @param node the configuration node of the view's root panel
     * @return the root panel
     */
    public static TopComponent createFromNodeAndInit(Node node) {
        var rootTC = createFromNode(node);
        var tcs = new ArrayList<TopComponent>();
        // Collected after createFromNode, because containers build their children in
        // setConfigNode.
        collect(rootTC, tcs);
        var byName = new HashMap<String, TopComponent>();
        for (var tc : tcs) {
            // Set before restoreState so that a later removeNotify saves the state.
            tc.stateRestored = true;
            tc.restoreState(tc.getSettings());
            if (tc.configNode.getName() != null) {
                // With duplicate names the first panel in depth-first order wins.
                byName.putIfAbsent(tc.configNode.getName(), tc);
            }
        }
        // A second pass, so each link sees restored activated nodes and may point to a panel later
        // in the tree.
        for (var tc : tcs) {
            if (tc.configNode instanceof TopComponentNode tcNode && tcNode.getListento() != null) {
                var source = byName.get(tcNode.getListento());
                // A panel naming itself in listento is not linked.
                if (source != null && source != tc) {
                    source.addPropertyChangeListener(PROP_ACTIVATED_NODES,
                            e -> tc.listentoChanged(source, (Node[]) e.getNewValue()));
                    // The initial call comes after the listener is added, so no change is missed.
                    tc.listentoChanged(source, source.getActivatedNodes());
                }
            }
        }
        return rootTC;
    }

    private static void collect(Component c, List<TopComponent> tcs) {
        // Descends through every AWT child, including plain Swing containers between panels;
        // panels without a config node are skipped but their children are searched.
        if (c instanceof TopComponent tc && tc.configNode != null) {
            tcs.add(tc);
        }
        if (c instanceof Container container) {
            for (var child : container.getComponents()) {
                collect(child, tcs);
            }
        }
    }

    /**
     * Lays the editing blocker over the content pane, both filling the panel.
     */
    private final class FillLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
            // no constraints
        }

        @Override
        public void removeLayoutComponent(Component comp) {
            // no constraints
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Sizes come from the content pane only; the blocker has no size of its own.
            return withInsets(contentPane.getPreferredSize());
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return withInsets(contentPane.getMinimumSize());
        }

        private Dimension withInsets(Dimension d) {
            Insets insets = getInsets();
            return new Dimension(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
        }

        @Override
        public void layoutContainer(Container parent) {
            Insets insets = getInsets();
            var w = getWidth() - insets.left - insets.right;
            var h = getHeight() - insets.top - insets.bottom;
            for (var c : getComponents()) {
                c.setBounds(insets.left, insets.top, w, h);
            }
        }
    }
}
