/*
 * Receiver of the form events built by UiStateNotifier.fireEvent.
 */
package com.solvavo.api.ui;

interface FormEventListener {
    void onFormEvent(FormEvent event);
}
