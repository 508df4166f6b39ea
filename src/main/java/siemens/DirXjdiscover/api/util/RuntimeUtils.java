package siemens.DirXjdiscover.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Starts external programs.
 */
public final class RuntimeUtils {

    private RuntimeUtils() {
    }

    /**
     * Starts a process and copies its output (and error output) to a stream in a background thread.
     * Does not wait for the process.
     *
     * @param cmdArray the command and its arguments
     * @param out the stream for the output of the process
     * @throws IOException if the process cannot be started
     */
    public static void Execute(String[] cmdArray, PrintStream out) throws IOException {
        Process process = new ProcessBuilder(cmdArray).redirectErrorStream(true).start();
        Thread copier = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
                out.flush();
            } catch (IOException ex) {
                ErrorLogger.error("Output of " + cmdArray[0] + " lost", ex); //NOI18N
            }
        }, "RuntimeUtils.Execute " + cmdArray[0]); //NOI18N
        copier.setDaemon(true);
        copier.start();
    }
}
