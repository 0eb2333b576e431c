/*
 * Checks that values cross between Java and the app's JavaScript VM both ways. twice is defined
 * through AppHarness.run, found with findFunction and called with a LuaTable; its returned object
 * comes back as a LuaTable of numbers, strings, booleans, an array, a callable function and the
 * code and name of an error thrown by a library call.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScriptVmTest {

	@Test
	public void valuesCrossBothWaysAndLibraryErrorsAreScriptExceptions() throws Exception {
		AppHarness.start();
		AppHarness.run("function twice(t) { var caught;"
				+ " try { kony.gms.installSecurityProvider(1); } catch (e) { caught = e.code + ' ' + e.name; }"
				+ " return {n: t.n * 2, s: t.s + '!', b: !t.b, l: [1, 'a', null], f: function(x) { return x + 1; }, c: caught}; }");
		LuaTable in = new LuaTable();
		in.setTable("n", 2.0);
		in.setTable("s", "hi");
		in.setTable("b", true);
		JavaScriptVMHost vm = KonyMain.getJavaScriptVM();
		LuaTable out = (LuaTable) vm.findFunction("twice").execute(new Object[] { in })[0];
		assertEquals(4.0, out.getTable("n"));
		assertEquals("hi!", out.getTable("s"));
		assertEquals(false, out.getTable("b"));
		// A script array arrives as a LuaTable list: numbers as doubles and null as LuaNil.nil.
		assertEquals(Arrays.asList(1.0, "a", LuaNil.nil), ((LuaTable) out.getTable("l")).list);
		// The returned script function can be called from Java: 7.0 in, 8.0 out.
		assertEquals(8.0, ((Function) out.getTable("f")).execute(new Object[] { 7.0 })[0]);
		assertEquals("101 Error", out.getTable("c"));
		assertNull(vm.findFunction("nothing"));
		assertEquals(80, KonyJavaScriptVM.librariesLength);
	}
}
