package siemens.DirXjdiscover.core.panels;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.GoBackAction;
import siemens.DirXjdiscover.api.actions.GoHomeAction;
import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeChildren;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.RuntimeUtils;
import siemens.DirXjdiscover.api.util.UrlUtil;
import siemens.DirXjdiscover.api.util.Win32Utilities;
import siemens.DirXjdiscover.api.util.actions.ActionPerformer;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.util.datatransfer.ExClipboard;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.xml.XmlWriter;
import siemens.DirXjdiscover.core.panels.nodes.HtmlPanelNode;

import solutions.dirx.common.ui.color.DefaultColor;
import solutions.dirx.common.ui.themes.Theme;

public class HtmlPanel extends TopComponent implements ActionPerformer, RefreshCookie, HyperlinkListener {
    private final JScrollPane htmlScrollPane;
    private final JEditorPane htmlView;
    private URL currentURL;
    private final PropertyChangeListener activatedNodesListener = e -> {
        final Node[] nodes = (Node[]) e.getNewValue();
        setUri(nodes.length > 0 ? nodes[0].getName() : null);
    };

    /**
     * On first use of any read, skip or available, this reads the whole page, resolves the exists
     * directives and from then on serves the rewritten text from memory.
     */
    private static class HtmlPreprocessorInputStream extends FilterInputStream {
        static private final String IF_DIR_EXISTS = "<!-- if_dir_exists \"";
        static private final String ELSE_DIR_EXISTS = "<!-- else_dir_exists -->";
        static private final String ENDIF_DIR_EXISTS = "<!-- endif_dir_exists -->";
        static private final String IF_FILE_EXISTS = "<!-- if_file_exists \"";
        static private final String ELSE_FILE_EXISTS = "<!-- else_file_exists -->";
        static private final String ENDIF_FILE_EXISTS = "<!-- endif_file_exists -->";

        private final URL page;
        private final File basedir;
        private boolean preprocessed = false;

        /**
         * Creates a <code>FilterInputStream</code>
         * by assigning the  argument <code>in</code>
         * to the field <code>this.in</code> so as
         * to remember it for later use.
         *
         * @param page the URL to preprocess.
         * @param in   the underlying input stream, or <code>null</code> if
         *             this instance is to be created without an underlying stream.
         */
        public HtmlPreprocessorInputStream(URL page, InputStream in) {
            super(in);
            this.page = page;
            // Relative names in directives resolve against the directory of the page file.
            basedir = new File(URLDecoder.decode(page.getPath(), StandardCharsets.UTF_8)).getParentFile();
        }

        /**
         * Reads the next byte of data from the input stream,
         * making the necessary preprocessing steps if necessary.
         *
         * @return the next byte of data, or <code>-1</code> if the end of the
         * stream is reached.
         * @throws IOException if an I/O error occurs.
         * @see java.io.FilterInputStream#in
         */
        @Override
        public int read() throws IOException {
            preprocess();
            return in.read();
        }

        /**
         * Reads up to <code>b.length</code> bytes of data from
         * this input stream into an array of bytes.
         * This method blocks until some input is available.
         *
         * @param b the buffer into which the data is read.
         * @return the total number of bytes read into
         * the buffer, or <code>-1</code> if there is no more
         * data because the end of the stream has been reached.
         * @throws IOException if an I/O error occurs.
         * @see java.io.FilterInputStream#read(byte[], int, int)
         */
        @Override
        public int read(byte[] b) throws IOException {
            preprocess();
            return read(b, 0, b.length);
        }

        /**
         * Reads up to <code>len</code> bytes of data from this
         * input stream into an array of bytes. This method blocks
         * until some input is available.
         *
         * @param b   the buffer into which the data is read.
         * @param off the start offset of the data.
         * @param len the maximum number of bytes read.
         * @return the total number of bytes read into
         * the buffer, or <code>-1</code> if there is no more
         * data because the end of the stream has been reached.
         * @throws IOException if an I/O error occurs.
         * @see java.io.FilterInputStream#in
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            preprocess();
            return in.read(b, off, len);
        }

        /**
         * Skips <code>n</code> bytes of data from this input stream.
         *
         * @param n the number of bytes to be skipped.
         * @return the actual number of bytes skipped.
         * @throws IOException if an I/O error occurs.
         */
        @Override
        public long skip(long n) throws IOException {
            preprocess();
            return super.skip(n);
        }

        /**
         * Returns the number of bytes that can be read (or skipped
         * over) from this input stream without blocking by the next
         * caller of a method for this input stream. The next caller
         * might be the same thread or another thread.
         *
         * @return the number of bytes that can be read from this
         * input stream without blocking.
         * @throws IOException if an I/O error occurs.
         */
        @Override
        public int available() throws IOException {
            preprocess();
            return super.available();
        }

        /**
         * Reads the stream and looks for the if_dir_exists and if_file_exists
         * preprocessor directives.
         * If the dir/file exists, the else part is dropped, otherwise the
         * if part is dropped.
         */
        private void preprocess() throws IOException {
            // The flag is set before reading, so the work runs at most once and is not retried
            // after a failure.
            if (preprocessed) return;
            preprocessed = true;

            // ISO-8859-1 maps each byte to one char and back, so the page bytes pass through
            // unchanged whatever their real encoding. The ASCII directive markers match either
            // way.
            final InputStreamReader reader= new InputStreamReader(in, StandardCharsets.ISO_8859_1);
            final StringBuffer buf = new StringBuffer(8192);
            final char [] buf2 = new char [1096];
            int len;
            while ((len = reader.read(buf2, 0, buf2.length)) > 0) {
                buf.append(buf2, 0, len);
            }
            // This also closes the original stream, which is replaced below.
            reader.close();

            // Both kinds test File.exists, so each accepts a file or a directory of that name.
            preprocessExists(buf, IF_DIR_EXISTS, ELSE_DIR_EXISTS, ENDIF_DIR_EXISTS);
            preprocessExists(buf, IF_FILE_EXISTS, ELSE_FILE_EXISTS, ENDIF_FILE_EXISTS);

            in= new ByteArrayInputStream(buf.toString().getBytes(StandardCharsets.ISO_8859_1));
        }

        /**
         * Expected form: opening marker, name, closing quote and arrow, then the if part, an
         * optional else marker with its part, and the endif marker. A block without a closing
         * arrow or an endif is left as it is.
         */
        private void preprocessExists(final StringBuffer buf, final String ifExists, final String elseExists, final String endifExists) {
            for (int fromIndex = 0; ;) {
                final int posIf= buf.indexOf(ifExists, fromIndex);
                if (posIf<0)
                    break;

                // By default the scan moves on by one character, so a block that cannot be
                // resolved is not found again.
                fromIndex= posIf+1;

                final int posIf2= buf.indexOf("\" -->", posIf);
                if (posIf2<0)   continue;

                final int posEndif = buf.indexOf(endifExists, posIf2);
                if (posEndif<0)  continue;

                int posElse= buf.indexOf(elseExists, posIf2);
                // An else marker past this block's endif belongs to a later block.
                if (posElse>posEndif) posElse= -1;

                // The name's raw bytes are decoded again with the platform default charset. For
                // example, UTF-8 bytes of a non-ASCII name come out as the intended characters
                // when that default is UTF-8.
                final String dirname= new String(buf.substring(posIf+ifExists.length(), posIf2).getBytes(StandardCharsets.ISO_8859_1));
                final File dir = new File(basedir, dirname);
                if (!dir.exists()) {
                    // When the name is missing, text from the opening marker through the else
                    // marker is cut, or through the endif marker if there is no else. The scan
                    // resumes at posIf, where the kept text now starts. Any endif left behind
                    // remains an ordinary HTML comment.
                    buf.delete(posIf, posElse<0 ? posEndif + endifExists.length() : posElse+elseExists.length());
                    fromIndex= posIf;
                }
                else if (posElse>=0) {
                    // When the name exists, the else part is cut and the opening marker stays as
                    // an ordinary HTML comment.
                    buf.delete(posElse, posEndif + endifExists.length());
                    fromIndex= posElse;
                }
                else {
                    // When the name exists and there is no else, everything is kept and the scan
                    // continues past the endif.
                    fromIndex= posEndif + endifExists.length();
                }
            }
        }
    }

    public HtmlPanel() {
        super(0);
        setRoot(new Node());

        htmlView = new JEditorPane() {
            // Override to intercept <dir+file-exists> statements
            @Override
            protected InputStream getStream(URL page) throws IOException {
                final InputStream in = super.getStream(page);
                // Only local .html and .htm files, with the extension checked case-insensitively,
                // go through the preprocessor. All other pages pass through untouched.
                if (page.getProtocol().equals("file")) {
                    if (page.getFile().toLowerCase().endsWith(".html")   ||   page.getFile().toLowerCase().endsWith(".htm")) {
                        return new HtmlPreprocessorInputStream(page, in);
                    }
                }
                return in;
            }
        };

        if (!Theme.isFlat()) {
            htmlView.setFont(new Font("Monospaced", Font.PLAIN, htmlView.getFont().getSize()));
            htmlView.setBackground(DefaultColor.WHITE);
        }
        htmlView.setMargin(new Insets(20, 20, 20, 20));

        // we want the editor to be a viewer
        htmlView.setEditable(false);
        // A "page" change means a load has finished, so the wait cursor set in loadPage is
        // removed.
        htmlView.addPropertyChangeListener("page", e -> {
            WaitCursor.hide(htmlView);
            htmlView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        });
        htmlView.addHyperlinkListener(this);
        htmlView.setEditorKitForContentType("text/html", new HTMLEditorKit() {
            @Override
            public Document createDefaultDocument() {
                final Document doc = super.createDefaultDocument();
                ((HTMLDocument) doc).setPreservesUnknownTags(false);
                // load synchronously: since Java 9 an asynchronous setPage no longer throws for a missing page
                ((HTMLDocument) doc).setAsynchronousLoadPriority(-1);
                return doc;
            }
        });
        htmlView.setContentType("text/html");

        htmlScrollPane = new JScrollPane(htmlView);
        getContentPane().add(htmlScrollPane);
    }

    @Override
    public void setConfigNode(Node configNode) {
        super.setConfigNode(configNode);

        // The config node must be an HtmlPanelNode, or the cast throws ClassCastException.
        setUri(((HtmlPanelNode) configNode).getUri());
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(HtmlPanel.class);
    }

    @Override
    public void requestFocus() {
        htmlView.requestFocus();
    }

    /**
     * Updates go home action
     */
    @Override
    protected void componentActivated() {
        super.componentActivated();
        updateGoHomeAction();
    }

    /**
     * Deregister the ActionPerformer from GoHomeAction
     */
    @Override
    protected void componentDeactivated() {
        super.componentDeactivated();
        final GoHomeAction goHomeAction = SystemAction.getSingleton(GoHomeAction.class);
        if (goHomeAction != null) {
            goHomeAction.setActionPerformer(null);
        }
    }

    protected void listentoChanged(TopComponent tc, Node[] nodes) {
        setUri(nodes.length > 0 ? nodes[0].getName() : null);
    }

    @Override
    public Cookie getCookie(Class cookieClass) {
        if (cookieClass == RefreshCookie.class) return this;
        return super.getCookie(cookieClass);
    }

    /**
     * Returns the URI of the current page.
     */
    public String getUri() {
        // currentURL stays null until setPage has run.
        return currentURL.toString();
    }

    /**
     * Sets content given by its URI.
     */
    public void setUri(String uri) {
        // A URI that cannot be turned into a URL shows the Not Found page and leaves currentURL
        // unchanged.
        try {
            final URL url = UrlUtil.getURLforURI(uri);
            setPage(url);
        } catch (IOException ex) {
            pageNotFound(uri);
        }
    }

    public URL getPage() {
        return currentURL;
    }

    /**
     * Sets new content and the current URL.
     */
    public void setPage(URL url) {
        // This is set before loading, so it keeps the requested URL even when the Not Found page
        // is shown.
        currentURL = url;
        loadPage(url);


        final String name = url.toString();
        // Each distinct URL string gets one leaf under the root, and it is reused on revisits.
        Node urlNode = getRoot().getChild(name);
        if (urlNode == null) {
            urlNode = new Node(NodeChildren.LEAF);
            urlNode.setName(url.toString());
            getRoot().addChild(urlNode);
        }

        // keep the activatedNodesListener from reacting to setActivatedNodes()
        removePropertyChangeListener("activatedNodes", activatedNodesListener);
        setActivatedNodes(new Node[]{urlNode});
        addPropertyChangeListener("activatedNodes", activatedNodesListener);

        // Runs after currentURL changes, because whether Home is offered depends on it.
        updateGoHomeAction();
    }

    private void loadPage(final URL url) {
        final URL loaded = htmlView.getPage();
        // If the same file is already shown (sameFile ignores the fragment), the view only scrolls
        // to the anchor or to the top without reloading.
        if (loaded != null && loaded.sameFile(url)) {
            if (url.getRef() != null) {
                htmlView.scrollToReference(url.getRef());
            } else {
                htmlView.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
            }
            return;
        }

        try {
            // The wait cursor is hidden by the "page" listener after a load, or in the catch below
            // on failure.
            htmlView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            WaitCursor.show(htmlView);
            // Document loading is synchronous, so a missing page throws here.
            htmlView.setPage(url);
        } catch (IOException ex) {
            pageNotFound(String.valueOf(url));
            WaitCursor.hide(htmlView);
            htmlView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * The Back link is matched in hyperlinkUpdate by its description, because a javascript: link
     * arrives without a URL.
     */
    public void pageNotFound(String url) {
        final StringBuffer buf = new StringBuffer(500);
        buf.append("<html>\n");
        buf.append("<head>\n");
        buf.append("<style type=\"text/css\">\n");
        buf.append("<!--\n");
        buf.append("body {\n");
        buf.append("   font-family: Arial, Helvetica, sans-serif;\n");
        buf.append("   background-color: white;\n");
        buf.append("}\n");
        buf.append("-->\n");
        buf.append("</style>\n");
        buf.append("</head>\n");
        buf.append("<body>\n");
        buf.append("<h1>Not Found</h1>\n");
        buf.append("The requested URL \"").append(XmlWriter.getEscaped(url)).append("\" was not found.\n");
        buf.append("<p>\n");
        buf.append("<a href=\"javascript:history.back()\">Back</a>\n");
        buf.append("</body>\n");
        buf.append("</html>\n");

        // Starts from a fresh empty document rather than writing into the current page's one.
        htmlView.setDocument(htmlView.getEditorKit().createDefaultDocument());
        htmlView.setContentType("text/html");
        htmlView.setText(buf.toString());
        // Puts the caret at the start so the view stays at the top.
        htmlView.select(0, 0);
    }

    private String getHomeUri() {
        if (getConfigNode() != null) {
            final HtmlPanelNode htmlPanelNode = (HtmlPanelNode) getConfigNode();
            return htmlPanelNode.getUri();
        }
        return null;
    }

    /**
     * Update GoHomeAction to enable/disable an registered ActionPerformer
     */
    private void updateGoHomeAction() {
        final GoHomeAction goHomeAction = SystemAction.getSingleton(GoHomeAction.class);
        if (goHomeAction == null) {
            return;
        }
        final String homeUri = getHomeUri();

        URL homeUrl = null;
        if (homeUri != null) {
            try {
                homeUrl = UrlUtil.getURLforURI(homeUri);
            } catch (IOException e) {
                // don't need it
            }
        }
        // Home is offered only when the home URI resolves and differs from the current page. An
        // unresolvable home disables it.
        if (homeUrl != null && !homeUrl.equals(currentURL)) {
            goHomeAction.setActionPerformer(this);
        } else {
            goHomeAction.setActionPerformer(null);
        }
    }

    /**
     * Reloads the content. Part of implementation for RefreshCookie.
     */
    public void refresh() {
        // a fresh document forces the page to be reloaded
        htmlView.setDocument(htmlView.getEditorKit().createDefaultDocument());
        loadPage(currentURL);
    }

    /**
     * Performs GoHome action. Part of implementation for ActionPerformer.
     */
    public void performAction(ActionEvent e, SystemAction action) {
        final String homeUri = getHomeUri();
        if (homeUri != null) {
            setUri(homeUri);
        }
    }

    /**
     * Part of implementation for HyperlinkListener.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        final TopManager tm = TopManager.getDefault();
        final URL url = e.getURL();
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (url != null) {
                if (url.getProtocol().equals("file")) {
                    // On Windows a local PDF goes to the shell. Elsewhere acroread gets the
                    // decoded path. Any failure shows a warning with the absolute path.
                    if (url.getFile().toLowerCase().endsWith(".pdf")) {
                        try {
                            if (Win32Utilities.isWindows()) {
                                Win32Utilities.shellExecute("open", url.toString());
                            } else {
                                RuntimeUtils.Execute(new String[]{"acroread", URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8)}, System.out);
                            }
                        } catch (Exception ex) {
                            final File f = new File(URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8));
                            JMessageBox.showWarningDialog(this, BundleUtil.getFormatedString(HtmlPanel.class, "HtmlPanel.openPdfFailed", new Object[]{f.getAbsolutePath()}));
                        }
                    } else {
                        // Other local links load in this panel.
                        setPage(url);
                    }
                }

                // else open in an external web browser
                else if (Win32Utilities.isWindows()) {
                    try {
                        Win32Utilities.shellExecute("open", url.toString());
                    } catch (IOException ex) {
                        JMessageBox.showWarningDialog(this, BundleUtil.getFormatedString(HtmlPanel.class, "HtmlPanel.openFailed", new Object[]{url.toString(), ex.toString()}));
                    }
                } else {
                    // Outside Windows, non-file links are only copied to the clipboard, with a
                    // note that a browser is needed.
                    ExClipboard.getDefault().setContents(new StringSelection(url.toString()), null);
                    JMessageBox.showInformationDialog(this, BundleUtil.getString(HtmlPanel.class, "HtmlPanel.browserNeeded"));
                }
            } else if (e.getDescription().equals("javascript:history.back()")) {
                final GoBackAction goBackAction = SystemAction.getSingleton(GoBackAction.class);
                if (goBackAction != null) {
                    goBackAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "back"));
                }
            }
        } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            // Shows the URL decoded, so "a%20b.html" appears as "a b.html". With no URL the raw
            // link description is shown.
            tm.setStatusText(url != null ? URLDecoder.decode(url.toString(), StandardCharsets.UTF_8) : e.getDescription());
        } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            tm.setStatusText(null);
        }
    }

}
