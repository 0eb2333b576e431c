/*
 * Returns the fixed lowercase namespace "image", which differs from ImageWidgetLib's only in
 * letter case.
 */
package extensions;

import com.solvavo.libintf.JSLibrary;

/**
 * The "image" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class ImageLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "image";
	}
}
