/*
 * Returns the fixed namespace "Media", capitalized; MediaLib's "media" differs from it only in
 * case.
 */
package extensions;

import com.solvavo.libintf.JSLibrary;

/**
 * The "Media" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class MediaTypeLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "Media";
	}
}
