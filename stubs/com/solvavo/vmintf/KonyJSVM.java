/*
 * Stand-in for com.solvavo.vmintf.KonyJSVM, the bridge to the native script engine (the
 * "konyjsvm" library, which can't be had). The same calls are done here by Rhino
 * (org.mozilla:rhino): a context holding the libraries as DESIGN.md "The script VM" says,
 * compiling and running scripts, calling script functions, and converting values both ways.
 */
package com.solvavo.vmintf;

import com.solvavo.android.LibraryRouter;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

public final class KonyJSVM {

	/** The functions that the "global" library answers. */
	private static final String[] GLOBAL_FUNCTIONS = { "alert", "importScripts" };

	private static volatile ScriptableObject scope;
	private static final Map<Object, Scriptable> instances = new IdentityHashMap<Object, Scriptable>();

	private static Context enter() {
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		cx.setLanguageVersion(Context.VERSION_ES6);
		return cx;
	}

	/** A new global scope with the libraries of the table on it. */
	public static synchronized void createContext(Map<String, Object> libraries) {
		Context cx = enter();
		try {
			ScriptableObject global = cx.initSafeStandardObjects();
			Object uiLib = libraries.get("ui");
			Namespace ui = new Namespace(global, uiLib instanceof Library ? (Library) uiLib : null);
			Namespace kony = new Namespace(global, (Library) libraries.get("kony"));
			kony.defineProperty("ui", ui, ScriptableObject.DONTENUM);
			global.defineProperty("kony", kony, ScriptableObject.DONTENUM);
			for (Map.Entry<String, Object> entry : libraries.entrySet()) {
				String key = entry.getKey();
				Library lib = (Library) entry.getValue();
				if (!(lib instanceof LibraryRouter)) {
					global.defineProperty(lib.getNameSpace(), new Namespace(global, lib), ScriptableObject.DONTENUM);
				} else if (key.equals("global")) {
					for (String name : GLOBAL_FUNCTIONS) {
						global.defineProperty(name, new LibFunction(global, lib, name, null), ScriptableObject.DONTENUM);
					}
				} else if (key.equals("kony") || key.equals("ui")) {
					continue;
				} else if (Character.isUpperCase(key.charAt(0))) {
					ui.defineProperty(key, new Constructor(global, (JSLibrary) lib), ScriptableObject.DONTENUM);
				} else {
					kony.defineProperty(key, new Namespace(global, lib), ScriptableObject.DONTENUM);
				}
			}
			synchronized (instances) {
				instances.clear();
			}
			scope = global;
		} finally {
			Context.exit();
		}
	}

	public static synchronized void disposeContext(Map<String, Object> libraries) {
		scope = null;
		synchronized (instances) {
			instances.clear();
		}
	}

	/** Compiles a script; a syntax error is thrown as KonyJSException. */
	public static Object compileScript(String source, String name) {
		Context cx = enter();
		try {
			return cx.compileString(source, name, 1, null);
		} catch (RhinoException e) {
			throw new KonyJSException(name + ":" + e.lineNumber() + ": " + e.details(), e);
		} finally {
			Context.exit();
		}
	}

	public static void runScript(Object script) {
		Context cx = enter();
		try {
			((Script) script).exec(cx, scope);
		} catch (RhinoException e) {
			throw fromScript(e);
		} finally {
			Context.exit();
		}
	}

	/** Calls a script function; its result is the one element of the array. */
	public static Object[] callFunction(Object function, Object[] args) {
		Context cx = enter();
		try {
			Scriptable global = scope;
			Object[] jsArgs = new Object[args == null ? 0 : args.length];
			for (int i = 0; i < jsArgs.length; i++) {
				jsArgs[i] = toJs(args[i], global);
			}
			Object result = ((org.mozilla.javascript.Function) function).call(cx, global, global, jsArgs);
			return new Object[] { toJava(result) };
		} catch (RhinoException e) {
			throw fromScript(e);
		} finally {
			Context.exit();
		}
	}

	/** The global script function of that name, or null. */
	public static Function findFunction(String name) {
		Scriptable global = scope;
		Object value = global == null ? null : ScriptableObject.getProperty(global, name);
		return value instanceof org.mozilla.javascript.Function ? new JsFunction(value) : null;
	}

	/** Rhino's objects are plain Java objects: the JVM's collector frees them. */
	public static void collectGarbage() {
		System.gc();
	}

	static RuntimeException fromScript(RhinoException e) {
		if (e instanceof WrappedException && ((WrappedException) e).getWrappedException() instanceof RuntimeException) {
			return (RuntimeException) ((WrappedException) e).getWrappedException();
		}
		if (e instanceof JavaScriptException && ((JavaScriptException) e).getValue() instanceof Scriptable) {
			Scriptable error = (Scriptable) ((JavaScriptException) e).getValue();
			Object code = ScriptableObject.getProperty(error, "code");
			if (code instanceof Number) {
				return new LuaError(((Number) code).intValue(), String.valueOf(ScriptableObject.getProperty(error, "name")),
						String.valueOf(ScriptableObject.getProperty(error, "message")));
			}
		}
		return new KonyJSException(e.details() + " (" + e.sourceName() + ":" + e.lineNumber() + ")", e);
	}

	static Object toJava(Object value) {
		if (value == null || value instanceof Undefined) {
			return LuaNil.nil;
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return value;
		}
		if (value instanceof Instance) {
			return ((Instance) value).javaObject;
		}
		if (value instanceof org.mozilla.javascript.Wrapper) {
			return ((org.mozilla.javascript.Wrapper) value).unwrap();
		}
		if (value instanceof org.mozilla.javascript.Function) {
			return new JsFunction(value);
		}
		if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			LuaTable table = new LuaTable();
			for (int i = 0; i < array.getLength(); i++) {
				table.list.add(toJava(array.get(i, array)));
			}
			return table;
		}
		if (value instanceof Scriptable) {
			Scriptable object = (Scriptable) value;
			LuaTable table = new LuaTable();
			for (Object id : object.getIds()) {
				Object item = id instanceof Integer ? object.get((Integer) id, object) : object.get(id.toString(), object);
				Object key = id instanceof Integer ? ((Integer) id).doubleValue() : id.toString();
				table.map.put(key, toJava(item));
			}
			return table;
		}
		return value;
	}

	static Object toJs(Object value, Scriptable scope) {
		if (value == null) {
			return Undefined.instance;
		}
		if (value == LuaNil.nil) {
			return null;
		}
		if (value instanceof String || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof JsFunction) {
			return ((JsFunction) value).handle;
		}
		synchronized (instances) {
			Scriptable wrapper = instances.get(value);
			if (wrapper != null) {
				return wrapper;
			}
		}
		if (value instanceof Function) {
			return new NativeCallback(scope, (Function) value);
		}
		if (value.getClass() == LuaTable.class) {
			LuaTable table = (LuaTable) value;
			Context cx = Context.getCurrentContext();
			ArrayList<Object> items = new ArrayList<Object>();
			for (Object item : table.list) {
				items.add(toJs(item, scope));
			}
			if (table.map.isEmpty() && !items.isEmpty()) {
				return cx.newArray(scope, items.toArray());
			}
			Scriptable object = cx.newObject(scope);
			for (int i = 0; i < items.size(); i++) {
				object.put(i, object, items.get(i));
			}
			for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
				Object key = entry.getKey();
				if (key instanceof Number && ((Number) key).doubleValue() == ((Number) key).intValue()) {
					object.put(((Number) key).intValue(), object, toJs(entry.getValue(), scope));
				} else {
					object.put(String.valueOf(key), object, toJs(entry.getValue(), scope));
				}
			}
			return object;
		}
		return Context.javaToJS(value, scope);
	}

	static Object[] toJavaArgs(Object instance, Object[] args) {
		int offset = instance == null ? 0 : 1;
		Object[] result = new Object[args.length + offset];
		if (instance != null) {
			result[0] = instance;
		}
		for (int i = 0; i < args.length; i++) {
			result[i + offset] = toJava(args[i]);
		}
		return result;
	}

	/** A library's method: calls execute(name, args), with the instance first for an object's method. */
	static final class LibFunction extends BaseFunction {
		final Library lib;
		final String name;
		final Object instance;

		LibFunction(Scriptable scope, Library lib, String name, Object instance) {
			super(scope, ScriptableObject.getFunctionPrototype(scope));
			this.lib = lib;
			this.name = name;
			this.instance = instance;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Object[] result;
			try {
				result = lib.execute(name, toJavaArgs(instance, args));
			} catch (LuaError e) {
				Scriptable error = cx.newObject(scope, "Error", new Object[] { e.getErrorMessage() });
				error.put("name", error, e.getErrorName());
				error.put("code", error, (double) e.getErrorCode());
				throw new JavaScriptException(error, name, 0);
			}
			return result == null || result.length == 0 ? Undefined.instance : toJs(result[0], scope);
		}

		@Override
		public String getFunctionName() {
			return name;
		}
	}

	/** kony.ui.K: new calls createInstance(args). */
	static final class Constructor extends BaseFunction {
		final JSLibrary lib;

		Constructor(Scriptable scope, JSLibrary lib) {
			super(scope, ScriptableObject.getFunctionPrototype(scope));
			this.lib = lib;
		}

		@Override
		public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
			Object object = lib.createInstance(toJavaArgs(null, args));
			Instance wrapper = new Instance(scope, lib, object);
			if (object != null) {
				synchronized (instances) {
					instances.put(object, wrapper);
				}
			}
			return wrapper;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return construct(cx, scope, args);
		}
	}

	/** An object whose unknown properties are the library's methods. */
	static class Namespace extends ScriptableObject {
		final Library lib;
		final Object instance;

		Namespace(Scriptable scope, Library lib) {
			this(scope, lib, null);
		}

		Namespace(Scriptable scope, Library lib, Object instance) {
			this.lib = lib;
			this.instance = instance;
			setParentScope(scope);
			setPrototype(ScriptableObject.getObjectPrototype(scope));
		}

		@Override
		public String getClassName() {
			return "Object";
		}

		@Override
		public Object get(String name, Scriptable start) {
			Object value = super.get(name, start);
			if (value != NOT_FOUND || lib == null || ScriptableObject.getProperty(getPrototype(), name) != NOT_FOUND) {
				return value;
			}
			LibFunction function = new LibFunction(getParentScope(), lib, name, instance);
			defineProperty(name, function, DONTENUM);
			return function;
		}
	}

	/** An instance that a library created: a method call is execute(name, [instance, args...]). */
	static final class Instance extends Namespace {
		final Object javaObject;

		Instance(Scriptable scope, Library lib, Object javaObject) {
			super(scope, lib, javaObject);
			this.javaObject = javaObject;
		}
	}

	/** A native Function handed to a script. */
	static final class NativeCallback extends BaseFunction {
		final Function function;

		NativeCallback(Scriptable scope, Function function) {
			super(scope, ScriptableObject.getFunctionPrototype(scope));
			this.function = function;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			try {
				Object[] result = function.execute(toJavaArgs(null, args));
				return result == null || result.length == 0 ? Undefined.instance : toJs(result[0], scope);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new WrappedException(e);
			}
		}
	}
}
