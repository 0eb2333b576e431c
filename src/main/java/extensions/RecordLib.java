/*
 * Returns the fixed namespace "Record"; all other behavior is inherited unchanged from JSLibrary.
 */
package extensions;

import com.solvavo.libintf.JSLibrary;

/**
 * The "Record" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class RecordLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "Record";
	}
}
