/*
 * Constant names are lowercase, so name() returns "create" or "update".
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * The operation a record request is made for.
 */
public enum RecordOperation {
    create, update
}
