/*
 * A checked exception whose code and domain are fixed at construction, while userInfo and
 * syncErrors start as null and are attached later through setters.
 */
package sync.kony.com.syncv2library.Android.Exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * An offline-objects error: code, domain, message, and what the library attaches to it (the
 * object it concerns as userInfo, per-record errors of a sync as syncErrors).
 */
public class OfflineObjectsException extends Exception {

    private final int code;

    private final String domain;

    private Map<String, Object> userInfo;

    private HashMap<String, Object> syncErrors;

    public OfflineObjectsException(int code, String domain, String message) {
        super(message);
        this.code = code;
        this.domain = domain;
    }

    public OfflineObjectsException(int code, String domain, String message, Throwable cause) {
        // The cause is kept, so getCause reaches the underlying exception, such as the
        // SQLException wrapped by the database helper.
        super(message, cause);
        this.code = code;
        this.domain = domain;
    }

    /**
     * The same error without its cause.
     */
    public OfflineObjectsException nullifyCause() {
        // Copies the message and both attachments by reference. The copy has no cause, and its
        // stack trace is taken here, at the copy, not where the original was thrown.
        OfflineObjectsException copy = new OfflineObjectsException(code, domain, getMessage());
        copy.userInfo = userInfo;
        copy.syncErrors = syncErrors;
        return copy;
    }

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public HashMap<String, Object> getSyncErrors() {
        return syncErrors;
    }

    public void setSyncErrors(HashMap<String, Object> syncErrors) {
        this.syncErrors = syncErrors;
    }
}
