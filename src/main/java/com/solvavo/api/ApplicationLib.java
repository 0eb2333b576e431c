/*
 * Holds one static script function, which the runtime reset sets back to null.
 */
package com.solvavo.api;

import com.solvavo.vm.Function;

/**
 * Native state of kony.application: the library headless-mode callback.
 */
public final class ApplicationLib {

	public static Function headlessModeCallback;
}
