/*
 * Displays a sorted two-column table of JVM system properties, a live heap usage line and a button
 * that requests garbage collection. The constructor must build the components first: the property
 * setup fills the table created there, and the heap setup reads the heap label's initial bundle
 * text as its format pattern. A Swing timer refreshes the heap text every 500 ms until the panel
 * is removed. PropertyModel holds the rows as PropertyInfo entries, and a few preferred properties
 * sort to the top and are drawn in bold. A double click shows a value in full in a message box.
 */
package siemens.DirXjdiscover.core;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxTable;

/**
 * Shows all system properties.
 *
 */
class AboutInfoPage extends JPanel {
	private final transient ResourceBundle bundle = ResourceBundle.getBundle("siemens/DirXjdiscover/core/Bundle"); // NOI18N
	private JxTable table;
	private JLabel heapField;
	private Timer heapTimer;
	/**
	 * MessageFormat pattern taken from heapField's initial text, with used megabytes as {0} and
	 * total megabytes as {1}.
	 */
	private String heapFormat;

	/** Creates the page. */
	public AboutInfoPage() {
		// Order matters: initProperties needs the table and initHeap reads heapField's text, and
		// initComponents creates both.
		initComponents();
		initProperties();
		initHeap();
	}

	private void initComponents() {
		setLayout(new GridBagLayout());
		setBorder(new EmptyBorder(9, 9, 9, 9));

		// create components
		final JScrollPane scrollPane = new JScrollPane();
		table = new JxTable();
		final JLabel heapLabel = new JLabel();
		heapField = new JLabel();
		final JButton forceGCButton = new JButton();

		// initialize components
		table.getTableHeader().setReorderingAllowed(false);
		Insets insets = new Insets(3, 3, 3, 3);

		// lay out
		scrollPane.setViewportView(table);
		// The table spans all three grid columns of row 0 and takes all extra space, while the
		// heap label, value and GC button share row 1.
		add(scrollPane, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, insets, 0, 0));

		heapLabel.setText(bundle.getString("AboutInfoPage.heapLabel.text")); // NOI18N
		add(heapLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));

		// This text is the format pattern rather than a display value, and initHeap reads it back
		// before the first update replaces it.
		heapField.setText(bundle.getString("AboutInfoPage.heapField.text")); // NOI18N
		add(heapField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));

		forceGCButton.setText(bundle.getString("AboutInfoPage.forceGCButton.text")); // NOI18N
		// Both calls are only requests to the JVM, and any effect shows in the heap line at the
		// next timer tick.
		forceGCButton.addActionListener(e -> {
			System.gc();
			System.runFinalization();
		});
		add(forceGCButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
	}

	private void initProperties() {
		final List<PropertyInfo> propertyInfoList = new ArrayList<>();
		final Properties properties = System.getProperties();
		for (final Enumeration<?> enumeration = properties.propertyNames(); enumeration
				.hasMoreElements();) {
			String name = (String) enumeration.nextElement();
			// propertyNames also enumerates default properties, and the value is read again
			// through System.getProperty by name.
			String value = System.getProperty(name);

			// converting line separator to printable text
			if (name.equals("line.separator")) { // NOI18N
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < value.length(); i++) {
					char ch = value.charAt(i);
					if (ch == '\n') {
						sb.append("\\n"); // NOI18N
					} else if (ch == '\r') {
						sb.append("\\r"); // NOI18N
					} else {
						sb.append(ch);
					}
				}
				value = sb.toString();
			}
			propertyInfoList.add(new PropertyInfo(name, value));
		}

		// sort properties
		Collections.sort(propertyInfoList);

		// show table
		final String[] columnNames = new String[2];
		columnNames[0] = bundle.getString("AboutInfoPage.table.name");
		columnNames[1] = bundle.getString("AboutInfoPage.table.value");
		table.setModel(new PropertyModel(propertyInfoList, columnNames));
		final PropertyTableCellRenderer renderer = new PropertyTableCellRenderer();
		// One renderer serves both columns, so a preferred row is bold across the whole row.
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// handle double clicks
		final String titleFormat = bundle.getString("AboutInfoPage.valueDialog.title");
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// Reads the selected row's name and value back from the model and opens a message
				// box titled with the name, so long values can be read in full.
				if (e.getClickCount() == 2) {
					int row = table.getSelectedRow();
					String name = (String) table.getModel().getValueAt(row, 0);
					String value = (String) table.getModel().getValueAt(row, 1);
					String title = MessageFormat.format(titleFormat, new Object[] { name });
					JMessageBox.showMessageDialog(table, value, title, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
	}

	private void initHeap() {
		heapFormat = heapField.getText();
		// Updating once before the timer starts replaces the raw pattern at once instead of
		// showing it for the first 500 ms.
		updateHeap();
		// A Swing Timer fires on the event dispatch thread, so updateHeap can set the label text
		// directly.
		heapTimer = new Timer(500, e -> updateHeap());
		heapTimer.start();
	}

	private void updateHeap() {
		Runtime rt = Runtime.getRuntime();
		long free = rt.freeMemory();
		long total = rt.totalMemory();
		// Dividing by 1,000,000 gives decimal megabytes: with total 256,000,000 and free
		// 56,000,000 bytes the arguments are 200.0 and 256.0.
		String heapText = MessageFormat.format(heapFormat, new Object[] { Float.valueOf((total - free) / 1000000f),
				Float.valueOf(total / 1000000f) });
		heapField.setText(heapText);
	}

	@Override
	public void removeNotify() {
		// Stops the timer when the panel leaves its displayable hierarchy, so the runtime is no
		// longer polled.
		if (heapTimer != null) {
			heapTimer.stop();
		}
		super.removeNotify();
	}

	private static class PropertyModel extends AbstractTableModel {
		private final transient List<PropertyInfo> infos;
		private final String[] columnNames;

		public PropertyModel(final List<PropertyInfo> infos, final String[] columnNames) {
			this.infos = infos;
			this.columnNames = columnNames;
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(final int column) {
			return columnNames[column];
		}

		/**
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount() {
			return infos.size();
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			return 2;
		}

		/**
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(final int row, final int column) {
			PropertyInfo info = infos.get(row);

			if (column == 0) {
				return info.getName();
			}
			if (column == 1) {
				return info.getValue();
			}
			// Any other column index yields an empty string instead of failing.
			return "";
		}

		public boolean isPreferred(final int row) {
			PropertyInfo info = infos.get(row);
			return info.isPreferred();
		}
	}

	private static class PropertyInfo implements Comparable<PropertyInfo> {
		/**
		 * Names in this set are marked preferred at construction, so they sort first and render
		 * bold.
		 */
		private static final Set<String> PREFERRED_PROPERTIES = Set.of("dirxjdiscover.home", "java.vm.info",
				"java.vm.name", "java.vm.vendor", "java.vm.version");
		private final String name;
		private final String value;
		private final boolean preferred;

		public PropertyInfo(final String name, final String value) {
			this.name = name;
			this.value = value;
			this.preferred = PREFERRED_PROPERTIES.contains(name);
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public boolean isPreferred() {
			return preferred;
		}

		/**
		 * Preferred properties first.
		 *
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(final PropertyInfo o) {
			// A preferred entry ranks before a non-preferred one whatever the names, so
			// java.vm.name comes before awt.toolkit.
			if (preferred != o.preferred) {
				return preferred ? -1 : 1;
			}
			return name.compareTo(o.name);
		}
	}

	private static class PropertyTableCellRenderer extends DefaultTableCellRenderer {
		/**
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 *      java.lang.Object, boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
			// The superclass call resets the colors and the table font on the reused component
			// each time, so bold from an earlier preferred row does not carry over.
			final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// The cast assumes the table is still backed by PropertyModel, and the row is passed
			// straight through as a model index.
			final PropertyModel model = (PropertyModel) table.getModel();
			if (model.isPreferred(row)) {
				c.setFont(c.getFont().deriveFont(Font.BOLD));
			}

			return c;
		}
	}

}
