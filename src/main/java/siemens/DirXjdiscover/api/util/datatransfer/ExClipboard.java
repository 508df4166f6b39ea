package siemens.DirXjdiscover.api.util.datatransfer;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

/**
 * The application clipboard.
 */
public abstract class ExClipboard extends Clipboard {

    private static ExClipboard defaultClipboard;

    /**
     * Creates a clipboard.
     *
     * @param name the name
     */
    protected ExClipboard(String name) {
        super(name);
    }

    /**
     * @return the default clipboard; it reads and writes the system clipboard
     */
    public static synchronized ExClipboard getDefault() {
        if (defaultClipboard == null) {
            defaultClipboard = new SystemClipboard();
        }
        return defaultClipboard;
    }

    /** Clipboard that delegates to the system clipboard. */
    private static final class SystemClipboard extends ExClipboard {

        SystemClipboard() {
            super("system"); //NOI18N
        }

        @Override
        public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, owner);
        }

        @Override
        public synchronized Transferable getContents(Object requestor) {
            return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(requestor);
        }
    }
}
