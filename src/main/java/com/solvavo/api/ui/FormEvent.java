/*
 * Immutable pair handed to a FormEventListener: the event name and the callback value read from
 * the form's properties.
 */
package com.solvavo.api.ui;

/**
 * A form event (preShow, postShow, ...) with the script callback set for it, LuaNil.nil if none.
 */
final class FormEvent {
    final String name;
    final Object callback;

    FormEvent(String name, Object callback) {
        this.name = name;
        this.callback = callback;
    }
}
