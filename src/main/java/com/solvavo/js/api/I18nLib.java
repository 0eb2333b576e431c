package com.solvavo.js.api;
import com.solvavo.libintf.JSLibrary;
public final class I18nLib extends JSLibrary {
	public I18nLib(android.content.Context c) {}
	public String getNameSpace() { return "i18n"; }
}
