/*
 * Supplies only the constant namespace "forcetouch"; everything else is inherited from JSLibrary
 * unchanged.
 */
package extensions;

import com.solvavo.libintf.JSLibrary;

/**
 * The "forcetouch" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class ForceTouchLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "forcetouch";
	}
}
