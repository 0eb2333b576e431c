/*
 * Declares four action callbacks, each paired with a has* query for whether that action exists,
 * plus onActionsReset.
 */
package app.ar;

/**
 * The up to four actions a form offers (shown as action bar menu items by AppMenu).
 */
public interface FormCallbackHost {
    void onPrimaryAction();

    void onSecondaryAction();

    void onTertiaryAction();

    void onQuaternaryAction();

    boolean hasPrimaryAction();

    boolean hasSecondaryAction();

    boolean hasTertiaryAction();

    boolean hasQuaternaryAction();

    void onActionsReset();
}
