/*
 * Tests ErrorManager. A registered component is disabled while at least one source reports an
 * error and is enabled again when the last error clears. Registering during an error disables the
 * component at once. Unregistering enables it and detaches it from later errors.
 */
package siemens.DirXjdiscover.api.swing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class ErrorManagerTest {

    private final ErrorManager errorManager = new ErrorManager();
    private final JButton ok = new JButton();
    private final Object source1 = new Object();
    private final Object source2 = new Object();

    @Test
    void registeredComponentIsDisabledWhileAnySourceHasAnError() {
        errorManager.registerComponentForDisabling(ok);
        // The button is registered twice, yet clearing both sources still enables it once.
        errorManager.registerComponentForDisabling(ok);
        errorManager.setError(source1, true);
        errorManager.setError(source2, true);
        assertFalse(ok.isEnabled());
        errorManager.setError(source1, false);
        // source2 is still in error, so the button stays disabled.
        assertFalse(ok.isEnabled());
        errorManager.setError(source2, false);
        assertTrue(ok.isEnabled());
    }

    @Test
    void componentRegisteredDuringAnErrorIsDisabledAndUnregisteringEnablesIt() {
        errorManager.setError(source1, true);
        errorManager.registerComponentForDisabling(ok);
        assertFalse(ok.isEnabled());
        errorManager.unregisterComponentForDisabling(ok);
        assertTrue(ok.isEnabled());
        errorManager.setError(source2, true);
        // Once unregistered, the button ignores new errors.
        assertTrue(ok.isEnabled());
    }
}
