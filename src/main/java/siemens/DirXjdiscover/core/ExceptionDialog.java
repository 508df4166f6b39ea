/*
 * Collects throwables reported from any thread into a single error dialog that lets the user page
 * through them. handle stamps each throwable with the current time and the reporting thread's
 * name, then moves to the event dispatch thread. There handleExc either creates the shared dialog
 * or appends to the one already open. A window-closed listener clears the static reference, so the
 * next report after closing builds a fresh dialog. Whether the stack trace is expanded is kept in
 * a static flag, so each new dialog reopens in the state the user last chose.
 */
package siemens.DirXjdiscover.core;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Dialog that shows exception information and the stack trace.
 */
class ExceptionDialog extends JBaseDialog {

    /**
     * The one shared dialog; null when none is open, guarded by the class lock in handleExc and
     * closed.
     */
    private static ExceptionDialog exceptionDialog = null;
    /**
     * Static so it outlives dialog instances; initComponents reapplies it to each new one.
     */
    private static boolean showDetails = false;

    private ResourceBundle bundle = BundleUtil.getBundle(ExceptionDialog.class);

    /**
     * Exc entries in report order; current indexes into this list.
     */
    private ArrayList exceptions = new ArrayList();
    private int current = 0;

    private JLabel iconLabel;
    private JPanel msgPanel;
    private JScrollPane outputScrollPane;
    private JTextArea outputArea;
    private JxButton showHideButton;
    private JxButton prevButton;
    private JxButton nextButton;

    private String showText;
    private String hideText;

    /**
     * Captures time and thread at report time, because handleExc may run later on the event
     * dispatch thread.
     */
    private static class Exc {

        Throwable throwable;
        Date date;
        String threadName;

        public Exc(Throwable throwable) {
            this.throwable = throwable;
            date = new Date();
            threadName = Thread.currentThread().getName();
        }
    }

    /**
     * Handles a Throwable.
     */
    public static void handle(final Throwable throwable) {
        // Built before the thread hop so threadName names the caller, e.g. a worker thread, not
        // the event dispatch thread.
        final Exc exc = new Exc(throwable);
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    handleExc(exc);
                }
            });
            return;
        }
        handleExc(exc);
    }

    /**
     * Synchronized with closed so the null check and assignment cannot interleave with the
     * reference being cleared.
     */
    private static synchronized void handleExc(Exc exc) {
        if (exceptionDialog == null) {
            Window owner = TopManager.getDialogOwner();
            if (owner instanceof Dialog) {
                exceptionDialog = new ExceptionDialog((Dialog)owner);
            }
            else {
                exceptionDialog = new ExceptionDialog((Frame)owner);
            }
            // Added before show so the first message labels exist when show packs the dialog to
            // its size.
            exceptionDialog.addException(exc);
            exceptionDialog.show();
        }
        else {
            // With a dialog already open, the displayed exception stays put; only the navigation
            // buttons change.
            exceptionDialog.addException(exc);
        }
    }

    private static synchronized void closed() {
        exceptionDialog = null;
    }

    private ExceptionDialog(Frame owner) {
        super(owner);
    }

    private ExceptionDialog(Dialog owner) {
        super(owner);
    }

    @Override
    protected void dialogInit() {
        super.dialogInit();
        // windowClosed fires once the dialog is disposed, dropping the shared reference so later
        // reports create a new dialog.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                closed();
            }
        });
    }

    private synchronized void addException(Exc exc) {
        exceptions.add(exc);
        // Only the first entry is displayed immediately. A second report while viewing index 0
        // makes prev and next visible, with prev disabled and next enabled.
        if (exceptions.size() > 1) {
            updateButtons();
        }
        else {
            showException(0);
        }
    }

    private void setCurrent(int index) {
        // Skips rebuilding the labels and trace when the index does not change.
        if (current == index) {
            return;
        }
        current = index;
        showException(current);
        updateButtons();
    }

    private void showException(int index) {
        // Clears the previous exception's labels before new ones are added.
        msgPanel.removeAll();
        Exc exc = (Exc)exceptions.get(index);
        ResourceBundle bundle = BundleUtil.getBundle(ExceptionDialog.class);
        // The bundle pattern receives seven arguments in order: class name, date, thread, install
        // home, Java version, VM description and localized message. Newlines in the pattern
        // separate display lines.
        String msg = MessageFormat.format(
                bundle.getString("ExceptionDialog.msg.format"),
                exc.throwable.getClass().getName(),
                exc.date,
                exc.threadName,
                System.getProperty("dirxjdiscover.home"),
                System.getProperty("java.version"),
                System.getProperty("java.vm.name") + " (build " + System.getProperty("java.vm.version") + ", " + System.getProperty("java.vm.info") + ")",
                exc.throwable.getLocalizedMessage());
        int line = 0;
        Insets insets = new Insets(0, 3, 3, 3);
        // Each newline-separated line becomes its own label in the next grid row. StringTokenizer
        // skips empty tokens, so blank lines produce no label.
        StringTokenizer st = new StringTokenizer(msg, "\n");
        while (st.hasMoreTokens()) {
            JLabel label = new JLabel(st.nextToken());
            msgPanel.add(label, new GridBagConstraints(0, line++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, insets, 0, 0));
        }
        msgPanel.revalidate();
        msgPanel.repaint();
        StringWriter stringWriter = new StringWriter(1000);
        // The whole trace, including causes, is rendered into memory as text.
        exc.throwable.printStackTrace(new PrintWriter(stringWriter));
        outputArea.setText(stringWriter.toString());
        // Puts the caret at the start so the scroll pane shows the top of the trace.
        outputArea.select(0, 0);
        // Re-packs because the new message may need a different size.
        pack();
    }

    private void updateButtons() {
        prevButton.setVisible(exceptions.size() > 1);
        nextButton.setVisible(exceptions.size() > 1);
        // With three entries and current at 2, prev is enabled and next is disabled.
        prevButton.setEnabled(current != 0);
        nextButton.setEnabled(current != exceptions.size() - 1);
    }

    private void showHideDetails() {
        // Flips based on the pane's actual visibility and stores the result in the static flag for
        // future dialogs.
        showDetails = !outputScrollPane.isVisible();
        showHideButton.setText(showDetails ? hideText : showText);
        outputScrollPane.setVisible(showDetails);
        pack();
        // Re-centres on screen, because packing changes the size considerably when the trace
        // appears or disappears.
        setLocationRelativeTo(null);
    }

    @Override
    public void show() {
        pack();
        setLocationRelativeTo(null);
        super.show();
    }

    /**
     * Initializes components.
     */
    protected void initComponents() {

        ResourceBundle bundle = BundleUtil.getBundle(ExceptionDialog.class);

        showText = bundle.getString("ExceptionDialog.showHideButton.show.text");
        hideText = bundle.getString("ExceptionDialog.showHideButton.hide.text");
        setTitle(bundle.getString("ExceptionDialog.Form.title"));
        iconLabel = new JLabel();
        iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        msgPanel = new JPanel(new GridBagLayout());
        outputArea = new JTextArea();
        outputArea.setEditable(false);
        outputArea.setOpaque(false);
        outputArea.setFont(new Font("MonoSpaced", Font.PLAIN, 12));

        outputScrollPane = new JScrollPane(outputArea);
        outputScrollPane.setPreferredSize(new Dimension(700, 300));

        showHideButton = new JxButton();
        showHideButton.setText(showText);
        showHideButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showHideDetails();
            }
        });
        prevButton = new JxButton();
        prevButton.setText(bundle.getString("ExceptionDialog.prevButton.text"));
        prevButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (current > 0) {
                    setCurrent(current - 1);
                }
            }
        });
        nextButton = new JxButton();
        nextButton.setText(bundle.getString("ExceptionDialog.nextButton.text"));
        nextButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (current < exceptions.size() - 1) {
                    setCurrent(current + 1);
                }
            }
        });

        Insets insets = new Insets(3, 3, 3, 3);
        // The icon spans ten rows in column 0. The message sits in row 1 and the trace in row 9.
        // Only the trace has vertical weight, so it takes any extra height.
        contentPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 10, 0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.NONE, insets, 0, 0));
        contentPanel.add(msgPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));
        contentPanel.add(outputScrollPane, new GridBagConstraints(1, 9, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, insets, 0, 0));
        // The dialog offers no cancel choice; the base dialog's remaining buttons are kept.
        buttonPanel.remove(cancelButton);
        // Details start hidden, and navigation stays hidden until a second exception arrives.
        outputScrollPane.setVisible(false);
        prevButton.setVisible(false);
        nextButton.setVisible(false);
        buttonPanel.add(prevButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(showHideButton);

        // If the user last expanded details, toggling the still-hidden pane makes it visible and
        // leaves the flag true.
        if (showDetails) {
            showHideDetails();
        }
    }
}
