/*
 * Holds a lazily created static set of lifecycle listeners and fans each activity callback out to
 * all of them. Registration is set-based, so adding an equal listener twice keeps one entry, and
 * the order of the calls is unspecified. Each dispatch method returns at once when nothing is
 * registered, and none of the methods synchronize on the set.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Dispatches activity life cycle events to the registered listeners
 *
 */
public final class ActivityLifeCycleDispatcher {

	/**
	 * Null until the first registration; removals can empty the set but never reset it to null.
	 */
	private static Set<KonyActivityLifeCycleListener> listeners;
	
	/**
	 * Any class that want to listen to activity life cycle events can implement and add ActivityLifeCycleListener
	 * @param listener
	 */
	public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		if(null == listeners) {
			listeners = new HashSet<KonyActivityLifeCycleListener>();
		}
		listeners.add(listener);
	}
	
	/**
	 * remove already registered listener
	 * @param listener
	 */
	public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		// Removing a listener that was never added, or removing one before any registration, does
		// nothing.
		if(null !=listeners && listeners.size()!=0) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * The saved-state bundle is passed on as received, and it is null when the activity is first
	 * created.
	 */
	public static void onCreate(Bundle savedInstanceState) {
		if(null ==listeners || listeners.size()==0) {
			return ;
		}
		// HashSet iterators are fail-fast, so a listener must not add or remove registrations from
		// inside its callback while this loop runs.
		Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onCreate(savedInstanceState);
		}
		
	}
	
	public static void onStart() {
		if(null ==listeners || listeners.size()==0) {
			return ;
		}
		Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onStart();
		}
		
	}
	public static  void onRestart() {
		if(null ==listeners || listeners.size()==0) {
			return ;
		}
		Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onRestart();
		}
		
	}
	
	public static  void onResume() {
		if(null ==listeners || listeners.size()==0) {
			return ;
		}
		Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onResume();
		}
		
	}
	
	public static void onPause() {
		if(null ==listeners || listeners.size()==0) {
			return ;
		}
		Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onPause();
		}
		
	}
	
	public static void onStop() {
		if(null ==listeners || listeners.size()==0) {
			return ;
		}
		Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onStop();
		}
		
	}

	public static void onDestroy() {
		if(null ==listeners || listeners.size()==0) {
			return ;
		}
		Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onDestroy();
		}
		
	}
	
	public static void onNewIntent(Intent intent) {
		if(null ==listeners || listeners.size()==0) {
			return ;
		}
		Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onNewIntent(intent);
		}
		
	}
	
	/**
	 * The codes and intent reach every listener unchanged, and no filtering by request code
	 * happens here.
	 */
	public static void onActivityResult(int requestCode,int resultCode,Intent data) {
		if(null ==listeners || listeners.size()==0) {
			return ;
		}
		Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onActivityResult(requestCode, resultCode, data);
		}
		
	}
}
