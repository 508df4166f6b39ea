/*
 * Lists every loaded module and the core application as HTML in a read-only text pane, below the
 * application icon and a name line. Each entry comes from a JAR manifest: the modules come from
 * ModuleLoader, the core manifest is appended last, and the array is sorted case-insensitively by
 * module name before createModuleHTML turns each manifest into a fragment. getManifestString
 * supplies the attribute values, with placeholder text when a manifest or attribute is absent.
 */
package siemens.DirXjdiscover.core;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.modules.ModuleDescription;
import siemens.DirXjdiscover.core.modules.ModuleLoader;
import siemens.DirXjdiscover.core.modules.ModuleNode;

/** Shows loaded modules. */
class AboutModulesPage extends JPanel {
	private JLabel iconLabel;
	private JLabel appNameLabel;
	private JLabel modulesLabel;
	private JScrollPane scrollPane;
	private JTextPane modulesView;
	private ResourceBundle bundle = ResourceBundle.getBundle("siemens/DirXjdiscover/core/Bundle"); // NOI18N

	public AboutModulesPage() {
		initComponents();
		initModules();
	}

	/** Initializes components of the panel. */
	private void initComponents() {
		setLayout(new GridBagLayout());
		setBorder(new EmptyBorder(9, 9, 9, 9));

		// create components
		iconLabel = new JLabel();
		appNameLabel = new JLabel();
		modulesLabel = new JLabel();
		scrollPane = new JScrollPane();
		modulesView = new JTextPane();

		// init components
		Insets insets = new Insets(3, 3, 3, 3);
		iconLabel.setIcon(TopManager.getDefault().getAppIcon());
		add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.VERTICAL, new Insets(10, 10, 10, 10), 0, 0));

		appNameLabel.setText(bundle.getString("AboutModulesPage.appNameLabel.text")); // NOI18N
		// The bundle text is a MessageFormat pattern, and the application name fills {0}.
		appNameLabel.setText(MessageFormat.format(appNameLabel.getText(), // NOI18N
				new Object[] { TopManager.getDefault().getAppName() }));
		add(appNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));

		modulesLabel.setText(bundle.getString("AboutModulesPage.modulesLabel.text")); // NOI18N
		add(modulesLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));

		modulesView.setEditable(false);
		modulesView.setContentType("text/html"); // NOI18N
		// The 400 by 400 pixel preferred size sets the starting size of the list area, and the
		// pane then takes all remaining space in row 2.
		scrollPane.setPreferredSize(new Dimension(400, 400));
		scrollPane.setViewportView(modulesView);
		add(scrollPane, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, insets, 0, 0));
	}

	/** Initializes list of modules. */
	private void initModules() {
		ModuleNode[] modules = ModuleLoader.getLoadedModules();
		// One extra slot holds the core manifest: with 3 loaded modules the array has length 4 and
		// index 3 holds the core entry.
		Manifest[] list = new Manifest[modules.length + 1];
		for (int i = 0; i < modules.length; i++) {
			list[i] = modules[i].getManifestObject();
		}
		// Any slot may hold a null manifest, and getManifestString handles that by yielding the
		// name DEBUG.
		list[list.length - 1] = App.getCoreManifest();

		// sort
		Arrays.sort(list, new Comparator() {
			/**
			 * @see java.util.Comparator#compare(T, T)
			 */
			@Override
			public int compare(final Object o1, final Object o2) {
				String n1 = getManifestString((Manifest) o1, ModuleDescription.TAG_NAME, true);
				String n2 = getManifestString((Manifest) o2, ModuleDescription.TAG_NAME, true);
				// Names are compared ignoring case, so a null manifest sorts under DEBUG and a
				// manifest without a name attribute under UNKNOWN.
				return n1.compareToIgnoreCase(n2);
			}

			/**
			 * @see java.util.Comparator#equals(Object)
			 */
			@Override
			public boolean equals(final Object obj) {
				return false;
			}
		});

		// generate HTML
		StringBuffer buf = new StringBuffer(1000);
		buf.append("<html>"); // NOI18N
		for (int i = 0; i < list.length; i++) {
			// The paragraph tag goes only between entries, so three manifests give fragment, <p>,
			// fragment, <p>, fragment inside the html element.
			if (i > 0) {
				buf.append("<p>"); // NOI18N
			}
			buf.append(createModuleHTML(list[i]));
		}
		buf.append("</html>"); // NOI18N
		modulesView.setText(buf.toString());
		// Moves the caret to the start so the pane opens at the top of the list rather than at the
		// end of the inserted text.
		modulesView.select(0, 0);
	}

	/**
	 * Creates part of the HTML content describing one module.
	 *
	 * @param mf manifest describing the module
	 * @return HTML fragment describing module
	 */
	private String createModuleHTML(final Manifest mf) {
		final String name = getManifestString(mf, ModuleDescription.TAG_NAME, true);
		final String copyright = getManifestString(mf, ModuleDescription.TAG_COPYRIGHT, false);
		final String www = getManifestString(mf, ModuleDescription.TAG_WWW, false);
		final String version = getManifestString(mf, ModuleDescription.TAG_VERSION, true);
		final String build = getManifestString(mf, ModuleDescription.TAG_BUILD, true);

		StringBuffer buf = new StringBuffer(100);
		buf.append("<b>"); // NOI18N
		buf.append(name);
		buf.append("</b>"); // NOI18N
		buf.append("<br>"); // NOI18N
		// The bundle pattern receives the version as {0} and the build as {1}.
		buf.append(MessageFormat.format(bundle.getString("AboutModulesPage.moduleTable.version"), new Object[] { // NOI18N
				version, build }));
		if (copyright != null) {
			buf.append("<br>"); // NOI18N
			buf.append(copyright);
		}
		if (www != null) {
			buf.append("<br>"); // NOI18N
			buf.append(www);
		}
		return buf.toString();

	}

	/**
	 * Retrieves an attribute from the manifest.
	 *
	 * @param manifest manifest containing tool informations
	 * @param name attribute name
	 * @param unknown true to return "UNKNOWN" (or "DEBUG" without a manifest) instead of null
	 * @return string to display
	 */
	private static String getManifestString(final Manifest manifest, final Attributes.Name name, final boolean unknown) {
		// Without a manifest, every required field reads DEBUG and every optional field reads
		// null.
		if (manifest == null) {
			return unknown ? "DEBUG" : null; // NOI18N
		}
		final Attributes attr = manifest.getMainAttributes();
		String value = attr.getValue(name);
		// With a manifest, a missing required attribute becomes UNKNOWN while a missing optional
		// one stays null.
		if (unknown) {
			return value != null ? value : "UNKNOWN"; // NOI18N
		}
		return value;
	}

}
