/*
 * Checks the library table: 80 entries, each a LibraryRouter that builds its real library only on
 * first use and then keeps it. The private delegate field, read by reflection, shows whether a
 * router has built yet.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvavo.js.api.MapLib;
import com.solvavo.js.api.MapTypeLib;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class LibraryRouterTest {

	/**
	 * Null means the router has not built its library yet.
	 */
	private static Object delegate(Object router) throws Exception {
		Field field = LibraryRouter.class.getDeclaredField("delegate");
		field.setAccessible(true);
		return field.get(router);
	}

	@Test
	public void eightyRoutersEachBuildTheirLibraryOnTheFirstCallOnly() throws Exception {
		Hashtable<String, Object> libraries = LibraryRouter.getLibraries();
		assertEquals(80, libraries.size());
		assertEquals(80, KonyJavaScriptVM.librariesLength);
		for (Object router : libraries.values()) {
			assertTrue(router instanceof LibraryRouter);
		}
		// The two names differ only in case and lead to different libraries: "Map" builds a
		// MapTypeLib and "map" a MapLib. Building one leaves the other router unbuilt.
		LibraryRouter upper = (LibraryRouter) libraries.get("Map");
		LibraryRouter lower = (LibraryRouter) libraries.get("map");
		assertNull(delegate(upper));
		upper.execute("anything", new Object[0]);
		Object built = delegate(upper);
		assertTrue(built instanceof MapTypeLib);
		assertNull(delegate(lower));
		// createInstance after execute reuses the library built by the first call rather than
		// building another.
		upper.createInstance(new Object[0]);
		assertSame(built, delegate(upper));
		lower.execute("anything", new Object[0]);
		assertTrue(delegate(lower) instanceof MapLib);
		assertEquals("map", lower.getNameSpace());
	}
}
