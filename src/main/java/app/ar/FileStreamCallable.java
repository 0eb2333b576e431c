/*
 * Opens a FileInputStream on the stored path when called; a missing or unreadable file makes
 * call() throw.
 */
package app.ar;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

final class FileStreamCallable implements Callable {
    private AnchorHost host;
    private String path;

    FileStreamCallable(AnchorHost host, String path) {
        this.host = host;
        this.path = path;
    }

    @Override
    public final Object call() throws Exception {
        return new FileInputStream(new File(this.path));
    }
}
