/*
 * Serves as a script function in tests: the library calls it either synchronously or
 * asynchronously, and both paths append the argument array to calls, which await and result read
 * by 1-based call number. table and list build the script objects the tested libraries take as
 * arguments.
 */
package app.ar;

import com.solvavo.android.AppHarness;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A script callback for tests: keeps the arguments of each call; builds script tables. */
public class ScriptCallback extends Function {

	/**
	 * Copy-on-write so calls can be appended from another thread while a test reads the list's
	 * size.
	 */
	public final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();

	@Override
	public Object[] execute(Object[] args) {
		calls.add(args);
		// Returns null, so the caller gets no values back from this function.
		return null;
	}

	@Override
	public void executeAsync(Object[] args) {
		calls.add(args);
	}

	/** Runs the main looper until call number n has come (10 s at most) and returns its arguments. */
	public Object[] await(int n) throws InterruptedException {
		AppHarness.idleUntil(() -> calls.size() >= n);
		// n is 1-based, so await(1) returns the first call's arguments.
		return calls.get(n - 1);
	}

	/** The result table of call number n. */
	public LuaTable result(int n) throws InterruptedException {
		return (LuaTable) await(n)[0];
	}

	/** A script object from key, value pairs. */
	public static LuaTable table(Object... keyValues) {
		LuaTable t = new LuaTable();
		for (int i = 0; i < keyValues.length; i += 2) {
			// Reads pairs two at a time; an odd number of arguments makes keyValues[i + 1] throw
			// ArrayIndexOutOfBoundsException.
			t.setTable(keyValues[i], keyValues[i + 1]);
		}
		return t;
	}

	/** A script array. */
	public static LuaTable list(Object... values) {
		LuaTable t = new LuaTable();
		for (Object v : values) {
			t.add(v);
		}
		return t;
	}
}
