/*
 * Runs the app's scripts and links them to native code. createContext builds the engine context
 * from the registered libraries. It then loads startup.js on the VM thread, running it right away
 * if it is already on that thread or if posting fails. loadScript reads an asset as UTF-8,
 * compiles it and reports the outcome to a CompileListener before running it. Errors go through
 * ErrorHandler to the LibraryListener on the main thread. Registered message queues receive each
 * JSON message, and the widget hooks do nothing here.
 */
package com.solvavo.vmintf;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.JsContextHolder;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.libintf.Library;
import com.solvavo.libintf.LibraryListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.HandlerProxy;
import com.solvavo.vm.KonyJSException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The script VM as the runtime sees it. The engine behind it is reached through KonyJSVM; the
 * app's scripts are read from its assets, the first being startup.js.
 */
public final class KonyJavaScriptVM implements JavaScriptVMHost {

	public static final String TAG = "KonyJavaScriptVM";
	public static final String STARTUP_SCRIPT = "startup.js";
	/** The number of library names, set by LibraryRouter. */
	public static int librariesLength;

	/** Told how compiling a script went: status 0 compiled, 1 compile error, 2 not found. */
	public interface CompileListener {
		/**
		 * In loadScript only the VM's own compile-error listener gets the exception; the listener
		 * passed in by the caller gets null.
		 */
		void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj);
	}

	/** Hands errors to the library listener on the UI thread. */
	final class ErrorHandler {
		/**
		 * The log line is written at once on the calling thread. The listener is read when the
		 * posted task runs, so a listener set after the error but before that run still gets it.
		 */
		void handleError(final int code, final String message, final Throwable t) {
			KonyApplication.getLogger().log(3, TAG, "error " + code + ": " + message);
			KonyMain.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					if (libraryListener != null) {
						libraryListener.onError(code, message, t);
					}
				}
			});
		}
	}

	final ErrorHandler errorHandler = new ErrorHandler();
	JSDebugAgent debugAgent;
	private LibraryListener libraryListener;
	/**
	 * Gets every compile error together with its exception, whichever listener the caller passed.
	 */
	private final CompileListener compileErrorListener = new CompileErrorListener(this);
	/**
	 * All reads and changes happen under this list's own lock, since queues are added, removed and
	 * used from different threads.
	 */
	private final ArrayList<HandlerProxy> messageQueues = new ArrayList<HandlerProxy>();

	@Override
	public boolean init() {
		return true;
	}

	/** Makes a new script context and runs the startup script in it on the VM thread. */
	public void createContext(int contextId, JSDebugAgent agent) {
		KonyApplication.getLogger().log(0, TAG, "createContext " + contextId);
		// The agent is stored before the context is built, so it is in place when the startup
		// script runs.
		debugAgent = agent;
		KonyJSVM.createContext(JsContextHolder.getLibraries());
		Runnable startup = new Runnable() {
			@Override
			public void run() {
				loadScript(STARTUP_SCRIPT, new FileCompileListener(KonyJavaScriptVM.this));
			}
		};
		// On the VM thread the script runs immediately. Otherwise the script is posted, and it
		// falls back to the current thread if the post is refused.
		if (Thread.currentThread() == KonyMain.getVmHandler().getThread() || !KonyMain.getVmHandler().post(startup)) {
			startup.run();
		}
	}

	/** "require": compiles and runs a script of the app. */
	public void invoke(String function, String file, CompileListener listener) {
		// Any other function name is ignored without any report.
		if ("require".equals(function)) {
			loadScript(file, listener);
		}
	}

	/**
	 * A compile error goes to the VM's CompileErrorListener (error 605) and, as status 1, to the
	 * listener; an error while running is thrown to the caller.
	 */
	private void loadScript(String file, CompileListener listener) {
		String source;
		try {
			source = readAsset(file);
		} catch (IOException e) {
			// Status 2 means nothing was compiled or run. Neither the compile-error listener nor
			// the error handler is told.
			listener.onFileCompiled("cannot read " + file, 2, null);
			return;
		}
		Object script;
		try {
			script = KonyJSVM.compileScript(source, file);
		} catch (KonyJSException e) {
			// The compile-error listener is told first, with the exception, and then the caller's
			// listener with status 1. After a compile error the script is not run.
			compileErrorListener.onFileCompiled(e.getMessage(), 1, e);
			listener.onFileCompiled(e.getMessage(), 1, null);
			return;
		}
		// Success is reported before the script runs, so an error thrown by runScript reaches the
		// caller after the listener has already seen status 0.
		listener.onFileCompiled(file + " compiled", 0, null);
		KonyJSVM.runScript(script);
	}

	private static String readAsset(String file) throws IOException {
		InputStream in = KonyApplication.getAppContext().getAssets().open(file);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The loop ends when read returns -1. A read into a non-empty buffer never returns 0,
			// so the loop does not stop early.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// Decoding happens once, after all the bytes are read, so a multi-byte UTF-8 character
			// split across two reads is not broken.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// The stream is closed even when a read throws.
			CommonUtil.closeQuietly(in);
		}
	}

	@Override
	public Function findFunction(String functionName) {
		return KonyJSVM.findFunction(functionName);
	}

	/** what 1 on the VM thread: msg.obj is a script Function, data key0, key1, ... its arguments. */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && msg.obj instanceof Function) {
			Bundle data = msg.getData();
			ArrayList<Object> args = new ArrayList<Object>();
			// Arguments are read from consecutive keys only. With key0, key1 and key3 present, the
			// function gets two arguments and key3 is ignored.
			while (data.containsKey("key" + args.size())) {
				args.add(data.get("key" + args.size()));
			}
			// The function runs on the thread that handles the message, and it waits for its
			// results.
			try {
				((Function) msg.obj).execute(args.toArray());
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				// Checked exceptions are wrapped so they can leave a method that declares none.
				// Runtime exceptions pass through unchanged.
				throw new KonyJSException(e.getMessage(), e);
			}
		}
	}

	@Override
	public void setLibraryListener(LibraryListener libraryListener) {
		this.libraryListener = libraryListener;
	}

	@Override
	public void setLibraryState(Library libraryObj, int state, boolean bAsync) {
		// The state and the async flag are only logged; nothing else acts on them.
		KonyApplication.getLogger().log(0, TAG, "library " + libraryObj.getNameSpace() + " state " + state);
	}

	@Override
	public void setMessageQueue(HandlerProxy handler) {
		synchronized (messageQueues) {
			messageQueues.add(handler);
		}
	}

	@Override
	public void removeMessageQueue(HandlerProxy handler) {
		synchronized (messageQueues) {
			messageQueues.remove(handler);
		}
	}

	/** Checks that the text is JSON the scripts can read. */
	@Override
	public boolean processJsonString(KonyJSONString string) {
		try {
			// Only the first JSON value is parsed, so text after it is not checked. Empty text
			// throws and therefore returns false.
			new org.json.JSONTokener(string.json).nextValue();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Sends the message to every registered message queue (what 2, obj the message). */
	@Override
	public void sendJsonMessage(KonyJSONString notificationMessage) {
		synchronized (messageQueues) {
			for (HandlerProxy queue : messageQueues) {
				// Each queue gets its own Message, because an Android Message can be sent only
				// once. All the queues share the same notification object.
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = notificationMessage;
				// The lock is held while sending, so registering or removing a queue waits until
				// the loop ends.
				queue.sendMessage(msg);
			}
		}
	}

	/**
	 * The id is not stored; only the agent replaces the current one.
	 */
	void setDebugAgent(int id, JSDebugAgent agent) {
		debugAgent = agent;
	}

	/**
	 * Both this method and notifyV8GC run the same collection through KonyJSVM.
	 */
	void v8GC() {
		KonyJSVM.collectGarbage();
	}

	void notifyV8GC() {
		KonyJSVM.collectGarbage();
	}

	/** Widgets are plain Java objects here: the engine keeps no handles for them. */
	@Override
	public long getWidgetHandle(LuaWidget parent, String key, boolean create) {
		// It always returns 0, whatever the key or the create flag.
		return 0;
	}

	@Override
	public void setChildWidgets(LuaWidget parent, ArrayList<LuaWidget> children) {
	}

	@Override
	public void addChildWidgets(LuaWidget parent, ArrayList<LuaWidget> children) {
	}

	@Override
	public void moveWidget(LuaWidget widget, LuaWidget destParent) {
	}

	@Override
	public void replaceWidget(LuaWidget old, LuaWidget newWidget) {
	}
}
