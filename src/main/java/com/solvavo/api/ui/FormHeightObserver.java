/*
 * UiStateNotifier.addWidget registers widgets that implement this in the form's heightObservers
 * list.
 */
package com.solvavo.api.ui;

/**
 * A widget of a form that follows the height of the form's scroll area.
 */
interface FormHeightObserver {
    void onFormHeightChanged(int height);
}
