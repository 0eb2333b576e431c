package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.OverlayContainer;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * Library implementation for the "Image2" namespace that handles the
 * addOverlayWidgets and removeOverlayWidgets calls.
 */
public final class OverlayApiLibrary implements Library {
	/**
	 * Result of the last dispatched call.
	 */
	Object[] result = null;
	
	/**
	 * Runs addOverlayWidgets or removeOverlayWidgets directly; any other method name is
	 * handed to KonyMain as an OverlayDispatchTask.
	 * @param methodName - Name of the API to be invoked
	 * @param nativeArgs - arguments of the API to be invoked
	 * @return the stored result
	 */
	@Override
	public final Object[] execute(String methodName, Object[] nativeArgs) {
		// The name checks below and in dispatchOverlayCall compare references with ==, so the name
		// must be interned; an equal but separately built string would fail them.
		methodName = methodName.intern();
		if ("addOverlayWidgets" == methodName || "removeOverlayWidgets" == methodName) {
			result = dispatchOverlayCall(methodName,nativeArgs);
		} else {
			KonyMain.postToUiThread(new OverlayDispatchTask(this,methodName, nativeArgs));
		}
		return result;
	}

	/**
	 * Instructs the OverlayContainer passed as first argument to either add or remove
	 * the overlay widgets. Also called by OverlayDispatchTask.
	 * @param methodName - addOverlayWidgets or removeOverlayWidgets
	 * @param nativeArgs - the arguments, starting with the OverlayContainer
	 * @return null
	 */
	static Object[] dispatchOverlayCall(String methodName, Object[] nativeArgs){
		if (methodName == "addOverlayWidgets") {
			// A null or empty array, or a first element that is not an OverlayContainer, raises
			// LuaError 11001; the whole array, container included, is passed on.
			if (nativeArgs != null && nativeArgs.length > 0 && nativeArgs[0] instanceof OverlayContainer) {
				((OverlayContainer) nativeArgs[0]).addOverlayWidgets(nativeArgs);
			} else {
				throw new LuaError("Invalid number of arguments or invalid type of arguments to addOverlayWidgets API ", 11001);
			}
		}else if (methodName == "removeOverlayWidgets") {
			// Same check and error code as the add branch.
			if (nativeArgs != null && nativeArgs.length > 0 && nativeArgs[0] instanceof OverlayContainer) {
				((OverlayContainer) nativeArgs[0]).removeOverlayWidgets(nativeArgs);
			} else {
				throw new LuaError("Invalid number of arguments or invalid type of arguments to removeOverlayWidgets API ", 11001);
			}
		}
		// Both branches produce no value, so result becomes null after any successful overlay
		// call.
		return null;
	}

	/**
	 * Index-based calls are not handled; always returns an empty array.
	 */
	@Override
	public final Object[] execute(int methodIndex, Object[] nativeArgs) {
		return new Object[0];
		
	}

	/**
	 * @return the namespace name "Image2"
	 */
	@Override
	public final String getNameSpace() {
		return "Image2";
	}

	/**
	 * @return null; methods are dispatched by name
	 */
	@Override
	public final String[] getMethods() {
		return null;
	}
	
}
