/*
 * Dispatches locale and resource-bundle commands from scripts to I18nHandler, which is looked up
 * again for the stored context on every call. Most commands return nothing. Those that do wrap the
 * value in a one-element array: booleans as Boolean, the setCurrentLocale status as a Double, and
 * device or supported locales as tables with language, country and name fields. The
 * supported-locale table is built once and kept in a static field, so all instances and later
 * calls share it. An unknown command throws a LuaError.
 */
package com.solvavo.js.api;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Locale;

import runtime.I18nHandler;

public final class I18nLib extends JSLibrary {

    private I18nHandler i18nHandler = null;
    /**
     * Built on the first getSupportedLocales call and never rebuilt here afterwards.
     */
    private static LuaTable supportedLocales = null;
    private Context context;

    public I18nLib(Context context) {
        this.context = context;
    }

    public Object[] execute(String cmd, Object[] params) {
        // Fetched on each call rather than once, so every command uses whatever handler forContext
        // returns at that moment.
        i18nHandler = I18nHandler.forContext(context);
        Object retval = null;
        // Interned so the == comparisons against literals below hold for equal text.
        cmd = cmd.intern();
        if (cmd == "getLocalizedString") {
            retval = i18nHandler.getLocalizedString(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.getLocalizedString");
        } else if (cmd == "getCurrentLocale") {
            retval = i18nHandler.getCurrentLocale();
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.getCurrentLocale");
        } else if (cmd == "getCurrentDeviceLocale") {
            Locale deviceLocale = I18nHandler.getCurrentDeviceLocale();
            LuaTable localeInfo = new LuaTable(0, 3);
            // getDisplayName uses the JVM's default display locale, so the name field can change
            // with the device language while the language and country codes stay fixed.
            localeInfo.setTable("language", deviceLocale.getLanguage());
            localeInfo.setTable("country", deviceLocale.getCountry());
            localeInfo.setTable("name", deviceLocale.getDisplayName());
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.getCurrentDeviceLocale");
            return new Object[]{localeInfo};
        } else if (cmd == "getSupportedLocales") {
            if (supportedLocales == null) {
                ArrayList<Locale> locales = I18nHandler.getSupportedLocales();
                // Receives one entry per locale, in the list's iteration order.
                supportedLocales = new LuaTable(1, 0);
                for (Locale locale : locales) {
                    LuaTable localeInfo = new LuaTable(0, 3);
                    localeInfo.setTable("language", locale.getLanguage());
                    localeInfo.setTable("country", locale.getCountry());
                    localeInfo.setTable("name", locale.getDisplayName());
                    supportedLocales.add(localeInfo);
                }
            }
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.getSupportedLocales");
            return new Object[]{supportedLocales};
        } else if (cmd == "isLocaleSupportedByDevice") {
            boolean localeStatus = i18nHandler.isLocaleSupportedByDevice(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.isLocaleSupportedByDevice");
            return new Object[]{localeStatus};
        } else if (cmd == "setCurrentLocale") {
            int status = i18nHandler.setCurrentLocale(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setCurrentLocale");
            // Script numbers are doubles, so the integer status is boxed as a Double.
            return new Object[]{new Double(status)};

        } else if (cmd == "setCurrentLocaleAsync") {
            i18nHandler.setCurrentLocaleAsync(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setCurrentLocaleAsync");
            // Commands without a result return null directly instead of reaching the wrapping at
            // the end.
            return null;

        } else if (cmd == "setDefaultLocale") {
            i18nHandler.setDefaultLocale(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setDefaultLocale");
            return null;

        } else if (cmd == "setDefaultLocaleAsync") {
            i18nHandler.setDefaultLocaleAsync(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setDefaultLocaleAsync");
            return null;

        } else if (cmd == "setResourceBundle") {
            i18nHandler.setResourceBundle(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setResourceBundle");
            return null;

        } else if (cmd == "updateResourceBundle") {
            i18nHandler.updateResourceBundle(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.updateResourceBundle");
            return null;

        } else if (cmd == "deleteResourceBundle") {
            i18nHandler.deleteResourceBundle(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.deleteResourceBundle");
            return null;

        } else if (cmd == "isResourceBundlePresent") {
            boolean status = i18nHandler.isResourceBundlePresent(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.isResourceBundlePresent");
            return new Object[]{status};

        } else if (cmd == "setLocaleLayoutConfig") {
            i18nHandler.setLocaleLayoutConfig(params);
            KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setLocaleLayoutConfig");
            return null;

        } else {
            // Any unlisted command, including a misspelled one, ends here with error code 308.
            throw new LuaError("I18N : No such smethod error", 308);
        }

        // Only getLocalizedString and getCurrentLocale reach this line; a null result from either
        // becomes a null return instead of an array holding null.
        return retval != null ? new Object[]{retval} : null;
    }

    @Override
    public String getNameSpace() {
        return "kony.i18n";
    }
}
