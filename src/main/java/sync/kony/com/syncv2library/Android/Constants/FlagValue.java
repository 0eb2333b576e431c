/*
 * Has two constants only; there is no third value for an unset option.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * A parsed true/false option.
 */
public enum FlagValue {
    TRUE, FALSE
}
