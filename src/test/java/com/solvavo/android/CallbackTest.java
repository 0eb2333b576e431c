/*
 * Checks three ways native code reaches script functions: a direct call, a posted call, and the
 * headless-mode callback that the script registered. All three must land in that order in the
 * script's own array, which result joins.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;

import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.FunctionExecutor;
import com.solvavo.vmintf.JavaScriptVMHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class CallbackTest {

	@Test
	public void nativeCodeCallsScriptFunctions() throws Exception {
		AppHarness.start();
		AppHarness.run("var got = []; function note(x) { got.push(x); } function result() { return got.join(); }"
				+ "kony.application.setLibraryHeadlessModeCallback(function(t) { note('headless ' + t.mode); });");
		JavaScriptVMHost vm = KonyMain.getJavaScriptVM();
		FunctionExecutor.callFunction(vm.findFunction("note"), table("called"));
		FunctionExecutor.postFunctionCall(vm.findFunction("note"), table("posted"));
		Hashtable<String, Object> input = new Hashtable<String, Object>();
		input.put("mode", "bg");
		// The table reaches the script callback as t, so t.mode is "bg" and the noted text is
		// "headless bg".
		StartupInitializer.invokeHeadlessCallback(input);
		AppHarness.idle();
		// The direct call has already run; the posted call and the headless callback finish during
		// the idle before this line, in the order they were queued.
		assertEquals("called,posted,headless bg", vm.findFunction("result").execute(null)[0]);
	}

	/**
	 * Script arguments travel as a table with double keys starting at 1.0; note receives the value
	 * there as x.
	 */
	private static LuaTable table(Object value) {
		LuaTable args = new LuaTable();
		args.setTable(1.0, value);
		return args;
	}
}
