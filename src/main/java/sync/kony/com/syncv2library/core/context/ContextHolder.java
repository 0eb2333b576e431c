/*
 * Process-wide singleton for the Android Context, which code such as SDKObject's binary download
 * reads to find the app's files directory.
 */
package sync.kony.com.syncv2library.core.context;

import android.content.Context;

/**
 * The application context the library's database and files live in.
 */
public final class ContextHolder {

    private static final ContextHolder INSTANCE = new ContextHolder();

    /**
     * volatile so that background threads see a context set elsewhere; it is null until setContext
     * is called.
     */
    private volatile Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
