package siemens.DirXjdiscover.core;

import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * ExceptionHandler handles all exceptions that are not caught by a
 * try-catch-block.
 */
public class ExceptionHandler {

    public void handle(Throwable throwable) {

        // check the stack for a known Swing problem in BasicTabbedPaneUI.getTabBounds
        StackTraceElement[] stack = throwable.getStackTrace();
        if ((throwable instanceof ArrayIndexOutOfBoundsException) && (stack.length >= 3)
                && "javax.swing.plaf.basic.BasicTabbedPaneUI".equals(stack[0].getClassName())
                && "getTabBounds".equals(stack[0].getMethodName())
                && "javax.swing.plaf.basic.BasicTabbedPaneUI$Handler".equals(stack[2].getClassName())
                && ("focusLost".equals(stack[2].getMethodName()) || "focusGained".equals(stack[2].getMethodName()) || "mousePressed".
                        equals(stack[2].getMethodName()))) {
            // simply ignore
            return;
        }

        ErrorLogger.exception("Exception occurred during event dispatching:", throwable);

        ExceptionDialog.handle(throwable);
    }
}
