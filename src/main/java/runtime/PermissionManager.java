/*
 * Turns flag bits into Android permission names and uses them either to check grants against the
 * app context or to start a request through PermissionRequester. Errors go to the application
 * logger at level 3.
 */
package runtime;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Permissions by flag: 64 location (fine and coarse), 4096 background location, 4160 both. Results:
 * 50002 granted, 50001 denied, 50004 denied with don't ask again.
 */
public final class PermissionManager {

	private static String[] permissions(int flags) {
		List<String> names = new ArrayList<String>();
		// Bits combine: 4160 sets both, yielding fine, coarse and background in that order; with
		// neither bit set, the array is empty.
		if ((flags & 64) != 0) {
			names.add("android.permission.ACCESS_FINE_LOCATION");
			names.add("android.permission.ACCESS_COARSE_LOCATION");
		}
		if ((flags & 4096) != 0) {
			names.add("android.permission.ACCESS_BACKGROUND_LOCATION");
		}
		return names.toArray(new String[0]);
	}

	/** 50002 when every permission of the flags is granted, else 50001. */
	public static int checkPermission(int flags) {
		Context context = KonyApplication.getAppContext();
		// An empty list never enters the loop, so flags with no known bit report 50002.
		for (String permission : permissions(flags)) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return 50001;
			}
		}
		return 50002;
	}

	public static void requestPermission(int flags, PermissionRequester.ResultCallback callback) {
		PermissionRequester.request(permissions(flags), callback);
	}

	/** The permissions that the app's manifest declares (only those can be granted). */
	public static List<String> getGrantedPermissions() {
		Context context = KonyApplication.getAppContext();
		try {
			String[] declared = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			// requestedPermissions lists what the manifest names, whether granted or not; a
			// manifest with none gives null, which becomes an empty list here.
			return declared == null ? Collections.<String>emptyList() : Arrays.asList(declared);
		} catch (PackageManager.NameNotFoundException e) {
			return Collections.<String>emptyList();
		}
	}

	public static void logError(int code, String message) {
		KonyApplication.getLogger().log(3, "PermissionManager", code + ": " + message);
	}
}
