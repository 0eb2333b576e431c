/*
 * Forms are UiStateNotifier instances built from the config table, or from an empty table when
 * none is given. execute splits the script arguments into a first value and a trailing rest array
 * before handing them to handleAction.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.UiStateNotifier;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;

/**
 * The "Form" script library: new kony.ui.Form(config) makes a form; its methods (params[0] is the
 * form) go to UiStateNotifier.handleAction, whose actions follow getMethods()' order.
 */
public final class FormLib extends JSLibrary {
	private static final String[] METHODS = { "show", "add", "setVisibility", "update", "animate", "addAt", "replace",
			"remove", "setFocus" };

	@Override
	public String getNameSpace() {
		return "Form";
	}

	@Override
	public String[] getMethods() {
		return METHODS;
	}

	@Override
	public Object createInstance(Object[] params) {
		return new UiStateNotifier(params.length > 0 && params[0] instanceof LuaTable ? (LuaTable) params[0] : new LuaTable());
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		Object[] rest = Arrays.copyOfRange(params, Math.min(2, params.length), params.length);
		// For add, first is every argument after the form as an array, so add(form, a, b) passes
		// [a, b]. A call such as show(form) gets null for first and an empty rest, because
		// Math.min keeps the copy range inside short arrays.
		Object first = methodIndex == UiStateNotifier.ACTION_ADD ? Arrays.copyOfRange(params, 1, params.length)
				: params.length > 1 ? params[1] : null;
		((UiStateNotifier) params[0]).handleAction(methodIndex, first, rest);
		return null;
	}
}
