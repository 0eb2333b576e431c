/*
 * Drives kony.i18n in two ways: from script, through a started app harness whose result function
 * joins the noted values, and directly through I18nLib.execute with LuaTable arguments. The first
 * test checks locale switching, fallback, unsupported locales and bundle deletion in one expected
 * string. The second checks the error for an unknown method and that a bundle set through one
 * handler is seen by a new one.
 */
package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.I18nLib;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** kony.i18n from the script of a started app. */
@RunWith(RobolectricTestRunner.class)
public class I18nTest {

	@Test
	public void bundlesLocalesAndFallback() throws Exception {
		AppHarness.start();
		AppHarness.run("var seen = []; function note(s) { seen.push(s); } function result() { return seen.join(); }"
				+ "kony.i18n.setResourceBundle({hello: 'Hello', bye: 'Bye'}, 'en');"
				+ "kony.i18n.setResourceBundle({hello: 'Bonjour'}, 'fr');"
				+ "kony.i18n.setDefaultLocale('en');"
				+ "note(kony.i18n.setCurrentLocale('fr'));"
				+ "note(kony.i18n.getCurrentLocale() + ' ' + kony.i18n.getLocalizedString('hello') + ' ' + kony.i18n.getLocalizedString('bye'));"
				+ "note(kony.i18n.getLocalizedString('nope'));"
				+ "note(kony.i18n.isLocaleSupportedByDevice('xx') + ' ' + kony.i18n.setCurrentLocale('xx'));"
				+ "kony.i18n.setCurrentLocaleAsync('xx', note, function(c, m) { note(m); });"
				+ "kony.i18n.setCurrentLocaleAsync('en', function(o, n) { note(o + '>' + n + ' ' + kony.i18n.getLocalizedString('hello')); });"
				+ "kony.i18n.deleteResourceBundle('fr'); note(kony.i18n.isResourceBundlePresent('fr'));");
		// In order: setCurrentLocale('fr') gives 1; fr has no bye, so Bye comes from the default
		// en bundle; an unknown key gives an empty entry; xx is unsupported and setCurrentLocale
		// returns 0; the async form passes the message to the error callback; switching to en
		// reports fr>en and Hello; the deleted fr bundle is no longer present.
		assertEquals("1,fr Bonjour Bye,,false 0,Locale not supported: xx,fr>en Hello,false",
				KonyMain.getJavaScriptVM().findFunction("result").execute(null)[0]);
	}

	@Test
	public void unknownMethodAndBundlesKeptAcrossRuns() {
		I18nLib lib = new I18nLib(RuntimeEnvironment.getApplication());
		try {
			lib.execute("noSuchMethod", new Object[0]);
			fail();
		} catch (LuaError e) {
			// An unknown method name raises LuaError with code 308 rather than returning a result.
			assertEquals(308, e.getErrorCode());
		}
		// The bundle is a LuaTable, the same form a script would pass in.
		LuaTable bundle = new LuaTable();
		bundle.setTable("hello", "Hallo");
		lib.execute("setResourceBundle", new Object[]{bundle, "de"});
		lib.execute("setCurrentLocale", new Object[]{"de"});
		// Every call builds a new handler, so this reads what the store kept.
		assertEquals("Hallo", new I18nLib(RuntimeEnvironment.getApplication()).execute("getLocalizedString", new Object[]{"hello"})[0]);
	}
}
