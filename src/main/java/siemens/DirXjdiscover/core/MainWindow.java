package siemens.DirXjdiscover.core;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import siemens.DirXjdiscover.api.ExitHook;
import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.profiles.ProfileEvent;
import siemens.DirXjdiscover.api.profiles.ProfileListener;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.ContentAndGlassPanel;
import siemens.DirXjdiscover.api.swing.JBaseFrame;
import siemens.DirXjdiscover.api.swing.JSplitPaneWithZeroSizeDivider;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.windows.StatusBar;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.burgerMenu.NodeMenuPanel;
import siemens.DirXjdiscover.api.windows.burgerMenu.PersonalMenuButton;
import siemens.DirXjdiscover.core.actions.ViewsBarAction;
import siemens.DirXjdiscover.core.outlook.AbstractOutlookBar;
import siemens.DirXjdiscover.core.outlook.FlatOutlookBar;
import siemens.DirXjdiscover.core.outlook.OutlookBar;
import siemens.DirXjdiscover.core.panels.FlatViewPanel;
import siemens.DirXjdiscover.core.panels.LogoPanel;
import siemens.DirXjdiscover.core.panels.ViewPanel;

import solutions.dirx.common.ui.themes.Theme;

/**
 * Contains all the most important components of the application.
 *
 * @see siemens.DirXjdiscover.core.outlook.OutlookBar
 * @see siemens.DirXjdiscover.core.panels.ViewPanel
 */
@SuppressWarnings ({"squid:S1948"})
public class MainWindow extends JBaseFrame implements ProfileListener, ExitHook {

    private ContentAndGlassPanel toolbarPanel;
    private JSplitPane mainPanel;
    private TopComponent outlookBarTC;
    private AbstractOutlookBar outlookBar;
    private ViewPanel viewPanel;
    private StatusBar statusBar;

    private final transient HistoryManager historyManager;

    private transient PropertyChangeListener activeViewListener;

    private transient LogoPanel logoPanel;

    // Divider location remembered while the legacy views bar is hidden; -1 while it is shown.
    private int lastViewsBarDividerLocation = -1;

    private PersonalMenuButton personalMenu;
    private NodeMenuPanel nodeMenu;


    public MainWindow() {
        // add help link
        initHelp();

        // general initialization
        setWindowTitle();
        // Closing is routed through the windowClosing listener to TopManager.exit(), so the frame
        // never disposes itself and the ExitHook check in canExit() can still stop the exit.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setLayout(new BorderLayout());

        // restore the frame bounds if they have not already been restored
        if (!getBoundsRestored()) {
            var mwSettings = SettingsManager.getUserSettings("MainWindow", false);
            var bounds = mwSettings.getRectangle("Bounds");
            // Without stored bounds the window opens at 100,50 with a size of 900 x 600.
            setBounds(Objects.requireNonNullElseGet(bounds, () -> new Rectangle(100, 50, 900, 600)));
        }

        TopManager.getDefault().setIconImages(this);

        // set the window title
        setWindowTitle();

        // initialize all parts of the window
        initMenuBar();
        initToolbarPanel();
        initOutlookBar();
        initMainPanel();
        initStatusBar();
        if (Theme.isFlat()) {
            initFlatLayout();
        } else {
            initLegacyLayout();
        }

        // add help to the view area
        JavaHelp.setHelpID(viewPanel, new HelpCtx("siemens.DirXjdiscover.core.ViewsArea"));

        // connect the window to the status text of the programm
        TopManagerImpl.get().addPropertyChangeListener(e -> {
            if (TopManagerImpl.PROP_STATUS_TEXT.equals(e.getPropertyName())) {
                var text = TopManagerImpl.get().getStatusText();
                statusBar.setText(text);
            }
        });

        // initialize the views bar action
        initViewsBarAction();

        // restore persistent properties, which are not stored as settings
        if (Theme.isFlat()) {
            // Zoom scales default to 1 and live in UIManager only for the flat theme; exitNotify()
            // casts them back to Double, so they must be set here before exit.
            UIManager.put("globalViewZoomScale", getSettings().getDouble(getSettingsKeyPrefix() + "globalViewZoomScale", 1));
            UIManager.put("workflowDiagramZoomScale", getSettings().getDouble(getSettingsKeyPrefix() + "workflowDiagramZoomScale", 1));
            UIManager.put("activityDiagramZoomScale", getSettings().getDouble(getSettingsKeyPrefix() + "activityDiagramZoomScale", 1));
        }

        // add window listeners
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                var object = e.getSource();
                // If the main window is closed, quit the application
                if (object == MainWindow.this) {
                    // Only closing this frame ends the application; other sources are ignored.
                    TopManager.getDefault().exit();
                }
            }
        });

        TopManager.getDefault().getProfileManager().addProfileListener(this);


        TopComponent.getRegistry().addPropertyChangeListener(e -> {

            if ("editing".equals(e.getPropertyName())) {
                // A null new value means no component is editing any more, so menus are enabled
                // only then.
                var enable = (e.getNewValue() == null);

                // change menu for legacy or flat layout
                if (Theme.isFlat()) {
                    // flat layout
                    personalMenu.enableActions(enable);
                    nodeMenu.enableActions(enable);
                } else {
                    // legacy layout
                    var menuBar = getJMenuBar();
                    if (menuBar != null) {
                        // enable/disable the menubar and its top-level menus
                        menuBar.setEnabled(enable);
                        var menuElements = menuBar.getSubElements();
                        // Besides the menu bar itself, each top-level menu is enabled or disabled
                        // too.
                        for (var menuElement : menuElements) {
                            menuElement.getComponent().setEnabled(enable);
                        }
                    }

                    if (!enable) {
                        // While editing, mouse clicks on the toolbars are intercepted and handed
                        // to the registry's can-stop-editing runnable instead of reaching the
                        // buttons.
                        toolbarPanel.enableMouseInterception(TopComponent.getRegistry().getCanStopEditingRunnable());
                    } else {
                        toolbarPanel.disableMouseInterception();
                    }
                }
            }
        });

        historyManager = new HistoryManager();
    }

    /**
     * helper method to change the views bar state for legacy layout
     */
    private void viewBarActionImpl(Boolean selectedState, ViewsBarAction action) {
        if (Boolean.TRUE.equals(selectedState)) {
            mainPanel.setLeftComponent(outlookBarTC);
            mainPanel.setDividerSize(action.getDividerSize());
            mainPanel.setDividerLocation(action.getDividerLocation());
            // -1 marks the views bar as visible, so exitNotify() saves the live divider location.
            lastViewsBarDividerLocation = -1;
        } else {
            mainPanel.remove(outlookBarTC);
            // Remember the current divider size and location in the action before zeroing them, so
            // that showing the bar again restores the user's width.
            action.setDividerSize(mainPanel.getDividerSize());
            action.setDividerLocation(mainPanel.getDividerLocation());
            mainPanel.setDividerSize(0);
            mainPanel.setDividerLocation(0);
            // While the bar is hidden the split pane reports 0 as its divider location, so the
            // remembered value is kept here for exitNotify() to save.
            lastViewsBarDividerLocation = action.getDividerLocation();
        }

        outlookBarTC.setVisible(selectedState);
    }

    /**
     * helper method to change the views bar state for flat layout
     */
    private void viewBarActionImplFlat(Boolean selectedState) {
        if (Boolean.TRUE.equals(selectedState)) {
            // BorderLayout WEST uses only the preferred width and stretches the height, so the
            // height of 1 has no effect; the width comes from the theme.
            outlookBarTC.getContentPane().setPreferredSize(new Dimension(UIManager.getInt("outlookBar.expanded.size"), 1));
            outlookBar.setTextVisible(true);
            // The NORTH slot holds one logo at a time; the other panel is removed first so it does
            // not stay in the container.
            outlookBarTC.getContentPane().remove(logoPanel.getSmallPanel());
            outlookBarTC.getContentPane().add(logoPanel.getLargePanel(), BorderLayout.NORTH);
        } else {
            outlookBarTC.getContentPane().setPreferredSize(new Dimension(UIManager.getInt("outlookBar.collapsed.size"), 1));
            outlookBar.setTextVisible(false);
            outlookBarTC.getContentPane().remove(logoPanel.getLargePanel());
            outlookBarTC.getContentPane().add(logoPanel.getSmallPanel(), BorderLayout.NORTH);
        }
        outlookBarTC.revalidate();
    }

    /**
     * Initializes the views bar action.
     */
    private void initViewsBarAction() {
        var viewsBarAction = SystemAction.getSingleton(ViewsBarAction.class);
        if (viewsBarAction != null) {

            // open and close the views bar when the state of the action changes
            viewsBarAction.addPropertyChangeListener(e -> {
                if ("booleanState".equals(e.getPropertyName())) {
                    var selectedState = (Boolean) e.getNewValue();
                    if (Theme.isFlat()) {
                        viewBarActionImplFlat(selectedState);
                    } else {
                        viewBarActionImpl(selectedState, viewsBarAction);
                    }
                }
            });

            // toggle the action twice so that its current state is applied to the views bar
            if (Theme.isFlat()) {
                outlookBar.setTextVisible(viewsBarAction.getBooleanState());
                // The listener above only reacts to state changes, so two toggles leave the state
                // as it was but fire a second booleanState event that applies the current state
                // through viewBarActionImplFlat().
                viewsBarAction.actionPerformed(null);
                viewsBarAction.actionPerformed(null);
            } else if (!viewsBarAction.getBooleanState()) {
                viewBarActionImpl(false, viewsBarAction);
            }
        }
    }


    /**
     * Adds help to the main window.
     */
    private void initHelp() {
        // connect the help to F1 key
        var javaHelp = TopManager.getDefault().getJavaHelp();
        javaHelp.enableHelpKey(getRootPane(), new HelpCtx("siemens.DirXjdiscover.home"));
    }


    /**
     * helper method to initialize the menu bar
     */
    private void initMenuBar() {
        // add menu bar only for legacy layout, as flat layout uses a separate menu
        if (!Theme.isFlat()) {
            var menuBar = createDefaultMenuBar();
            menuBar.setBackground(UIManager.getColor("BasePanel.background"));
            menuBar.putClientProperty("Plastic.borderStyle", BorderStyle.SEPARATOR);
            menuBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
            setJMenuBar(menuBar);
            JavaHelp.setHelpID(getJMenuBar(), new HelpCtx("siemens.DirXjdiscover.core.MenuBar"));
        }
    }


    /**
     * helper method to initialize the toolbar panel
     */
    private void initToolbarPanel() {
        // create the panel
        toolbarPanel = new ContentAndGlassPanel();
        // Zero gaps place the toolbars directly side by side.
        toolbarPanel.getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // insert the created toolbars
        JavaHelp.setHelpID(toolbarPanel, new HelpCtx("siemens.DirXjdiscover.core.ToolBar"));
        var toolbars = createToolbars();
        if (null != toolbars) {
            for (var toolbar : toolbars) {
                toolbar.setBorder(UIManager.getBorder("ToolBar.headerBorder"));
                // Toolbars stay fixed in the panel and cannot be dragged out.
                toolbar.setFloatable(false);
                toolbarPanel.getContentPane().add(toolbar);
            }
        }
    }


    /**
     * helper method to initialize the outlook bar
     */
    private void initOutlookBar() {
        // create the components
        outlookBarTC = new TopComponent() {
            @Override
            public HelpCtx getHelpCtx() {
                return new HelpCtx("siemens.DirXjdiscover.core.ViewsBar");
            }
        };

        if (Theme.isFlat()) {
            outlookBar = new FlatOutlookBar();
        } else {
            outlookBar = new OutlookBar();
        }

        outlookBarTC.setName("OutlookBar");
        outlookBarTC.getContentPane().setLayout(new BorderLayout());

        outlookBarTC.getContentPane().add(outlookBar, BorderLayout.CENTER);

        // create the necessary property listener
        activeViewListener = e -> {
            if (e.getPropertyName().equals("activeView")) {
                var activeView = (View) e.getNewValue();
                // The views bar's activated nodes follow the active view; null clears them when no
                // view is active.
                outlookBarTC.setActivatedNodes(activeView != null ? new Node[]{activeView} : null);
            }
        };
    }


    /**
     * helper method to initialize the main panel, where the views bar is located
     */
    private void initMainPanel() {
        // stored settings override the default, as the user might have changed them
        // use setting of main window, if the profile-specific settings key is undefined
        var viewsBarDividerLocation = getSettings().getInt(getSettingsKeyPrefix() + "ViewsBarDividerLocation", -1);
        // -1 means no profile-specific value, so fall back to the key in the global "MainWindow"
        // settings, which may also be -1.
        if (viewsBarDividerLocation < 0) {
            var mwSettings = SettingsManager.getUserSettings("MainWindow", false);
            viewsBarDividerLocation = mwSettings.getInt("ViewsBarDividerLocation", -1);
        }

        mainPanel = new JSplitPaneWithZeroSizeDivider();
        mainPanel.setBorder(null);
        // Assumes the split pane UI derives from BasicSplitPaneUI; any other UI would fail this
        // cast.
        var divider = ((BasicSplitPaneUI) mainPanel.getUI()).getDivider();
        divider.setBorder(new MatteBorder(0, 1, 0, 1, UIManager.getColor("controlShadow")));
        // well, set the last user settings (if there were ones)
        if (viewsBarDividerLocation > 0) {
            mainPanel.setDividerLocation(viewsBarDividerLocation);
        }
    }


    /**
     * helper method to initialize the status bar
     */
    private void initStatusBar() {
        statusBar = new StatusBar();
        statusBar.setBorder(new MatteBorder(1, 0, 0, 0, UIManager.getColor("controlShadow")));

        JavaHelp.setHelpID(statusBar, new HelpCtx("siemens.DirXjdiscover.core.StatusBar"));
    }


    /**
     * helper method to initialize the layout for flat design
     */
    private void initFlatLayout() {
        viewPanel = new FlatViewPanel();

        // create the burger menu panels
        personalMenu = createPersonalMenu();
        nodeMenu = createNodeMenu();
        ((FlatViewPanel) viewPanel).setPersonalMenu(personalMenu);
        ((FlatViewPanel) viewPanel).setNodeMenu(nodeMenu);

        // add logo panel
        logoPanel = new LogoPanel();

        outlookBar.setBorder(new MatteBorder(1, 0, 0, 0, UIManager.getColor("controlShadow")));
        outlookBarTC.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("controlShadow")));
        outlookBarTC.getContentPane().add(logoPanel.getLargePanel(), BorderLayout.NORTH);

        add(viewPanel, BorderLayout.CENTER);
        add(outlookBarTC, BorderLayout.WEST);

        // update status bar accordingly
        var flatStatusBar = statusBar.getFlatStatusBar();
        ((FlatViewPanel) viewPanel).setStatusPanel(flatStatusBar);
    }


    /**
     * helper method to initialize the layout for legacy design
     */
    private void initLegacyLayout() {
        viewPanel = new ViewPanel();

        add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLeftComponent(outlookBarTC);
        mainPanel.setRightComponent(viewPanel);

        add(toolbarPanel, BorderLayout.NORTH);
        add(statusBar, BorderLayout.SOUTH);
    }


    /**
     * helper method to update window title depending on profile
     */
    private void setWindowTitle() {
        var topManager = TopManager.getDefault();
        var profile = topManager.getProfileManager().getActiveProfile();

        var bundle = BundleUtil.getBundle(MainWindow.class);
        // The format gets the application name as {0} and the profile display name as {1}, which
        // stays empty when no profile is active.
        var format = bundle.getString(profile == null ? "MainWindow.Title" : "MainWindow.TitleProfile");

        var args = new Object[]{topManager.getAppName(), ""};
        if (profile != null) {
            if (profile.getWindowTitle() != null) {
                // A profile's own window title replaces the bundle format and is parsed as a
                // MessageFormat pattern, so {0}/{1} are substituted and single quotes act as
                // quoting.
                format = profile.getWindowTitle();
            }
            args[1] = profile.getDisplayName();
        }

        var title = MessageFormat.format(format, args);
        setTitle(title);
    }


    /**
     * Returns a StatusBar object.
     */
    public StatusBar getStatusBar() {
        return statusBar;
    }


    /**
     * Fetch the default menu bar.
     */
    private JMenuBar createDefaultMenuBar() {
        var menuBarManager = TopManager.getDefault().getWindowManager().getMenuBarManager();
        return menuBarManager.getMenuBar();
    }


    /**
     * Fetch the personal menu button.
     */
    private PersonalMenuButton createPersonalMenu() {
        var menuManager = TopManager.getDefault().getWindowManager().getFlatMenuManager();
        return menuManager.getPersonalMenuButton();
    }


    /**
     * Fetch the node menu panel.
     */
    private NodeMenuPanel createNodeMenu() {
        var menuManager = TopManager.getDefault().getWindowManager().getFlatMenuManager();
        return menuManager.getNodeMenuPanel();
    }


    /**
     * Fetch the default tool bars.
     */
    private JToolBar[] createToolbars() {
        var toolbarManager = TopManager.getDefault().getWindowManager().getToolBarManager();
        return toolbarManager.getToolBars();
    }


    /**
     * Set a few listeners to the active profile.
     */
    @Override
    public void profileOpened(ProfileEvent ev) {
        // initialize the active view and view group stored in the settings file
        var views = ev.getProfile().getViews();

        // Registered for each opened profile and removed again in profileClosed() for the same
        // views object.
        views.addPropertyChangeListener(activeViewListener);

        var settings = SettingsManager.getUserSettings("Views", true);

        // check that there is something of interest
        var viewGroups = views.getChildren(ViewGroup.class);
        if (viewGroups != null) {
            // set the active views
            for (var viewGroup : viewGroups) {
                // A stored active view is restored only when the group defines no initial active
                // view; a missing name or child leaves the group unchanged.
                if (viewGroup.getInitialActiveView() == null) {
                    var activeViewName = settings.getString(viewGroup.getName() + ".activeView");
                    var activeView = activeViewName != null ? (View) viewGroup.getChild(activeViewName) : null;
                    if (activeView != null) {
                        try {
                            // A vetoed change keeps the group's current active view.
                            viewGroup.setActiveView(activeView);
                        } catch (PropertyVetoException ignore) {
                        }
                    }
                }
            }

            // set the active view group
            var viewGroupVetoed = false;
            // The stored group is used only when the views define no initial active group.
            if (views.getInitialActiveViewGroup() == null) {
                var activeViewGroupName = settings.getString("activeViewGroup");
                if (activeViewGroupName != null) {
                    var activeViewGroup = (ViewGroup)
                            views.getChild(activeViewGroupName);
                    if (activeViewGroup != null) {
                        try {
                            views.setActiveViewGroup(activeViewGroup);
                        } catch (PropertyVetoException pve) {
                            // Remember the veto so the default below does not override it.
                            viewGroupVetoed = true;
                        }
                    }
                }
            }

            // if no active view group is set, use the default
            if (!viewGroupVetoed && views.getActiveViewGroup() == null && viewGroups.length > 0) {
                var activeViewGroup = views.getInitialActiveViewGroup();

                if (activeViewGroup == null) {
                    activeViewGroup = viewGroups[0];
                }

                try {
                    views.setActiveViewGroup(activeViewGroup);
                } catch (PropertyVetoException ignore) {
                }
            }
        }

        // set the views
        historyManager.setViews(views);
        outlookBar.setViews(views);
        viewPanel.setViews(views);

        // Icons and title are refreshed because both depend on the active profile.
        TopManager.getDefault().setIconImages(this);
        // add the window icon/title
        setWindowTitle();
    }


    /**
     * Remove any profile listeners set in <CODE>profileOpened ()</CODE> from the active profile.
     */
    @Override
    public void profileClosed(ProfileEvent ev) {
        // write the active view and view group to the settings file
        var settings = SettingsManager.getUserSettings("Views", true);

        var views = ev.getProfile().getViews();

        views.removePropertyChangeListener(activeViewListener);

        var activeViewGroup = views.getActiveViewGroup();
        // Null is stored when no group is active, as for each group's active view below.
        settings.setString("activeViewGroup", activeViewGroup != null ? activeViewGroup.getName() : null);

        var viewGroups = views.getChildren(ViewGroup.class);
        if (viewGroups != null) {
            for (var viewGroup : viewGroups) {
                var activeView = viewGroup.getActiveView();
                settings.setString(viewGroup.getName() + ".activeView",
                        activeView != null ? activeView.getName() : null);
            }
        }

        // remove the views
        historyManager.setViews(null);
        outlookBar.setViews(null);
        viewPanel.setViews(null);

        TopManager.getDefault().setIconImages(this);
        // add the window icon/title
        setWindowTitle();
    }


    // interface ExitHook -------------------------------------------------------

    @Override
    public boolean canExit() {
        var editingTC = TopComponent.getRegistry().getEditingTopComponent();
        // Exit is refused while an editing component cannot stop editing.
        return (editingTC == null) || editingTC.canStopEditing();
    }

    @Override
    public void exitNotify() {
        // The superclass runs first, then the views bar width and zoom scales are added to the
        // same settings under the profile-specific key prefix.
        super.exitNotify();

        // save the size of the views bar
        getSettings().setInt(getSettingsKeyPrefix() + "ViewsBarDividerLocation",
                (lastViewsBarDividerLocation > 0) ?
                        lastViewsBarDividerLocation : mainPanel.getDividerLocation());

        // store persistent properties, which are not stored as settings
        if (Theme.isFlat()) {
            getSettings().setDouble(getSettingsKeyPrefix() + "globalViewZoomScale", (Double) UIManager.get("globalViewZoomScale"));
            getSettings().setDouble(getSettingsKeyPrefix() + "workflowDiagramZoomScale", (Double) UIManager.get("workflowDiagramZoomScale"));
            getSettings().setDouble(getSettingsKeyPrefix() + "activityDiagramZoomScale", (Double) UIManager.get("activityDiagramZoomScale"));
        }
    }
}
