/*
 * Shows a theme chooser with two toggle-button previews, DirX light and DirX dark, and writes the
 * chosen theme to the user appearance settings. Each preview button reads its colors, font and
 * logo color from that theme's own property file, so it looks like the theme it stands for
 * whatever theme is installed now. restoreState selects the button that matches the stored theme,
 * and saveState writes a new value only when the selection differs from it. One shared
 * GridBagConstraints is mutated step by step, so setDefaultGbcValues has to run before
 * addThemesPanel.
 */
package siemens.DirXjdiscover.core.dialogs;

import com.formdev.flatlaf.ui.FlatButtonUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.icons.StandardIcon;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.core.App;

import solutions.dirx.common.ui.loader.ThemeLoader;
import solutions.dirx.common.ui.themes.Theme;

class AppearancePanel extends OptionsPanel {

    private static final ResourceBundle BUNDLE = BundleUtil.getBundle(AppearancePanel.class);
    private static final Settings APPEARANCE_SETTINGS = SettingsManager.getUserSettings(App.APPEARANCE_SETTINGS_FILENAME, false);
    /**
     * Shared by every add call and mutated in place, so each placement inherits whatever values
     * the previous step left behind.
     */
    private final GridBagConstraints gbc = new GridBagConstraints();

    private final JPanel themesPanel = createPanel(BUNDLE.getString("AppearancePanel.themesPanel.border.text"));
    private final ButtonGroup defaultThemesButtonGroup = new ButtonGroup();
    private final DirXThemeButton lightModeButton = new DirXThemeButton(String.valueOf(Theme.Name.DIRX_LIGHT), "lightModeButton");
    private final DirXThemeButton darkModeButton = new DirXThemeButton(String.valueOf(Theme.Name.DIRX_DARK), "darkModeButton");
    private final JPanel customPanel = createPanel(BUNDLE.getString("AppearancePanel.customPanel.border.text"));
    /**
     * Set when saveState writes a new theme and cleared once the notice is shown, so a later save
     * with no change shows no dialog.
     */
    private boolean changed = false;

    AppearancePanel() {
        init();
    }

    @Override
    protected String getTabName() {
        return BUNDLE.getString("OptionsDialog.tab.appearance");
    }

    @Override
    protected void initComponents() {
        setLayout(new GridBagLayout());
        setDefaultGbcValues();
        addThemesPanel();
    }

    @Override
    protected void restoreState() {
        // A classic or legacy theme has no matching button, so the user only gets a notice and
        // neither button is selected; every other value selects dark when it is DirX dark and
        // light otherwise.
        String theme = APPEARANCE_SETTINGS.getString(App.THEME_KEY);
        if (Theme.Name.isClassic(theme) || Theme.Name.isLegacy(theme)) {
            JMessageBox.showInformationDialog(this, BUNDLE.getString("AppearancePanel.oldTheme"));
        } else if (Theme.Name.isDirXDark(theme)) {
            defaultThemesButtonGroup.setSelected(darkModeButton.getModel(), true);
        } else {
            defaultThemesButtonGroup.setSelected(lightModeButton.getModel(), true);
        }
        // Installed here so that focus lands on whichever button is selected at this point.
        setFocusToSelectedComponent();
    }

    @Override
    public boolean saveState() {
        // Writes only when the selected button differs from the stored theme; for example, stored
        // DIRX_DARK with light selected writes DIRX_LIGHT and sets changed. If nothing is
        // selected, as after a classic theme, neither branch runs and nothing is written.
        String currentTheme = APPEARANCE_SETTINGS.getString(App.THEME_KEY);
        if (defaultThemesButtonGroup.isSelected(lightModeButton.getModel()) && !isCurrentThemeDirXLight(currentTheme)) {
            APPEARANCE_SETTINGS.setString(App.THEME_KEY, String.valueOf(Theme.Name.DIRX_LIGHT));
            // The editor theme is reset to codeEditor.defaultTheme as read from the UIManager
            // defaults installed now, not from the newly chosen theme.
            APPEARANCE_SETTINGS.setString("editor.theme", UIManager.getString("codeEditor.defaultTheme"));
            changed = true;
        } else if (defaultThemesButtonGroup.isSelected(darkModeButton.getModel()) && !isCurrentThemeDirXDark(currentTheme)) {
            APPEARANCE_SETTINGS.setString(App.THEME_KEY, String.valueOf(Theme.Name.DIRX_DARK));
            APPEARANCE_SETTINGS.setString("editor.theme", UIManager.getString("codeEditor.defaultTheme"));
            changed = true;
        }
        if (changed) {
            JMessageBox.showInformationDialog(this, BUNDLE.getString("AppearancePanel.changes"));
            changed = false;
        }
        // Always returns true, whether or not anything was written.
        return true;
    }

    private static boolean isCurrentThemeDirXLight(String currentTheme) {
        return currentTheme != null && Theme.Name.isDirXLight(currentTheme);
    }

    private static boolean isCurrentThemeDirXDark(String currentTheme) {
        return currentTheme != null && Theme.Name.isDirXDark(currentTheme);
    }

    private void setFocusToSelectedComponent() {
        themesPanel.setFocusTraversalPolicyProvider(true);
        themesPanel.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
            @Override
            public Component getDefaultComponent(Container focusCycleRoot) {
                ButtonModel selection = defaultThemesButtonGroup.getSelection();
                for (Component c : focusCycleRoot.getComponents()) {
                    if (c instanceof AbstractButton && ((AbstractButton) c).getModel().equals(selection)) {
                        return c;
                    }
                }
                return super.getDefaultComponent(focusCycleRoot);
            }
        });
    }

    private void setDefaultGbcValues() {
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = JBaseDialog.DEFAULT_INSETS;
        gbc.ipadx = 0;
        gbc.ipady = 0;
    }

    private void addDirXThemeButton(AbstractButton button, int gridx, int gridy) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        defaultThemesButtonGroup.add(button);
        themesPanel.add(button, gbc);
    }

    private void addThemesPanel() {
        gbc.weightx = 0.01;
        gbc.weighty = 0.66;
        // Both buttons span four columns, so placing dark at gridx 4 puts it beside light without
        // overlap; themesPanel is then added to this panel with the gbc values left by the second
        // button.
        gbc.gridheight = 4;
        gbc.gridwidth = 4;
        addDirXThemeButton(lightModeButton, 0, 0);
        addDirXThemeButton(darkModeButton, 4, 0);
        add(themesPanel, gbc);
    }

    private void addCustomPanel() {
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.01;
        add(customPanel, gbc);
    }

    private static class DirXThemeButton extends JToggleButton {

        /**
         * A field initializer, so it is already set before the constructor body calls
         * setPreviewUI.
         */
        private final transient Path iconPath = (Path) UIManager.get("logo.path");
        private final String buttonName;

        DirXThemeButton(String themeName, String buttonName) {
            // Assigned before setPreviewUI, which builds bundle keys from it, for example
            // "AppearancePanel.lightModeButton.text".
            this.buttonName = buttonName;
            try {
                setPreviewUI(new ThemeLoader.FlatPropertiesLoader(themeName));
            } catch (ThemeLoader.PropertyLoadingException e) {
                // If the theme's properties cannot be loaded, the button falls back to the
                // installed theme's colors and an error icon and text.
                setErrorUI();
            }
            setRolloverEnabled(true);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setPreferredSize(new Dimension(100, 100));
        }

        private void setPreviewUI(ThemeLoader.FlatPropertiesLoader propertiesLoader) throws ThemeLoader.PropertyLoadingException {
            // Every property is read before any setter runs, so a loading exception leaves the
            // button untouched before setErrorUI takes over.
            Color defaultBg = propertiesLoader.getColor("background");
            Color defaultFg = propertiesLoader.getColor("foreground");
            Color hoverColor = propertiesLoader.getColor("accentColor");
            Color logoIconColor = propertiesLoader.getColor("logoIcon.color");
            Font defaultFont = propertiesLoader.getFont("defaultFont");
            setBackground(defaultBg);
            setForeground(defaultFg);
            // The accent color is passed as the foreground for hover and selection, and the plain
            // background is reused there, so only the text color changes on those states.
            setUI(new DirXThemeButtonUI(defaultFg, defaultBg, hoverColor, defaultBg));
            setIcon(new StandardIcon(iconPath, 50, logoIconColor).getIcon());
            setSecondaryIcons(new StandardIcon(iconPath, 50, hoverColor).getIcon());
            setText(BUNDLE.getString("AppearancePanel." + buttonName + ".text"));
            setToolTipText(BUNDLE.getString("AppearancePanel." + buttonName + ".toolTipText"));
            setFont(defaultFont);
        }

        /**
         * Uses the installed UIManager colors and keeps the default button UI and font, since the
         * theme's own values are unavailable.
         */
        private void setErrorUI() {
            Color defaultBg = UIManager.getColor("background");
            Color defaultFg = UIManager.getColor("foreground");
            Color hoverColor = UIManager.getColor("accentColor");
            Color logoIconColor = UIManager.getColor("logoIcon.color");
            setBackground(defaultBg);
            setForeground(defaultFg);
            Path errorIconName = Path.of("error.svg");
            setIcon(new StandardIcon(errorIconName, 50, logoIconColor).getIcon());
            setSecondaryIcons(new StandardIcon(errorIconName, 50, hoverColor).getIcon());
            setText(BUNDLE.getString("AppearancePanel.preview.error.text"));
            setToolTipText(BUNDLE.getString("AppearancePanel.preview.error.toolTipText"));
        }

        private void setSecondaryIcons(Icon icon) {
            // One accent-colored icon covers rollover, pressed and selected, so the logo shows the
            // idle color only while the button is at rest.
            setRolloverIcon(icon);
            setRolloverSelectedIcon(icon);
            setPressedIcon(icon);
            setSelectedIcon(icon);
        }

        private static class DirXThemeButtonUI extends FlatButtonUI {
            private final Color defaultFg;
            private final Color defaultBg;
            private final Color accentFg;
            private final Color accentBg;

            protected DirXThemeButtonUI(Color defaultFg, Color defaultBg, Color accentFg, Color accentBg) {
                super(false);
                this.defaultFg = defaultFg;
                this.defaultBg = defaultBg;
                this.accentFg = accentFg;
                this.accentBg = accentBg;
            }

            @Override
            protected void installDefaults(AbstractButton b) {
                // Runs after the FlatLaf defaults are installed so these fields overwrite them:
                // idle and disabled states use the default colors, while focus, hover, press and
                // selection use the accent pair.
                super.installDefaults(b);
                this.foreground = defaultFg;
                this.disabledText = defaultFg;
                this.disabledSelectedForeground = defaultFg;
                this.focusedForeground = accentFg;
                this.hoverForeground = accentFg;
                this.pressedForeground = accentFg;
                this.selectedForeground = accentFg;
                this.background = defaultBg;
                this.disabledBackground = defaultBg;
                this.disabledSelectedBackground = defaultBg;
                this.focusedBackground = accentBg;
                this.hoverBackground = accentBg;
                this.pressedBackground = accentBg;
                this.selectedBackground = accentBg;
            }
        }
    }
}
