/*
 * Each request takes the next code from a counter starting at 7000 and parks its callback in a
 * static map under that code. onRequestPermissionsResult removes the callback by its code, turns
 * Android's grant results into the library's codes and answers the callback once. Results are
 * matched to requests by code alone, so the activity must pass every permission result here for
 * the callbacks to be answered.
 */
package runtime;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.solvavo.android.KonyMain;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Asks for permissions through the activity; KonyMain hands the answer back, and the callback gets
 * one code per permission: 50002 granted, 50001 denied, 50004 denied with don't ask again.
 */
public final class PermissionRequester {

	public abstract static class ResultCallback {
		public abstract void onResult(String[] permissions, int[] grantResults);
	}

	/** One code for the whole request: granted when all are, 50004 when any is, else denied. */
	public abstract static class SimpleResultCallback extends ResultCallback {
		public abstract void onSingleResult(int resultCode);

		@Override
		public void onResult(String[] permissions, int[] grantResults) {
			// Example: {50002, 50001, 50004} gives 50004, since the loop stops there; {50002,
			// 50001} gives 50001; an empty array gives 50002.
			int result = 50002;
			for (int grantResult : grantResults) {
				if (grantResult == 50004) {
					result = 50004;
					break;
				}
				if (grantResult != 50002) {
					result = 50001;
				}
			}
			onSingleResult(result);
		}
	}

	/**
	 * Holds callbacks until their result arrives; because an entry is removed on arrival, each
	 * code is answered at most once and unknown codes are ignored.
	 */
	private static final HashMap<Integer, ResultCallback> pending = new HashMap<Integer, ResultCallback>();
	private static int nextRequestCode = 7000;

	/** Without an activity to ask from, every permission counts as denied. */
	static void request(String[] permissions, ResultCallback callback) {
		Activity activity = KonyMain.getActivityContext();
		if (activity == null) {
			// Answered synchronously, before request returns, with 50001 for each permission.
			int[] results = new int[permissions.length];
			Arrays.fill(results, 50001);
			callback.onResult(permissions, results);
			return;
		}
		// Codes only grow, so outstanding requests never share a code and the map keeps each
		// callback apart.
		int requestCode = nextRequestCode++;
		pending.put(requestCode, callback);
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/** KonyMain.onRequestPermissionsResult. A denial that the system will no longer explain is don't ask again. */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Removed before answering, so a repeated or unknown code returns without calling
		// anything.
		ResultCallback callback = pending.remove(requestCode);
		if (callback == null) {
			return;
		}
		Activity activity = KonyMain.getActivityContext();
		int[] results = new int[grantResults.length];
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				results[i] = 50002;
			} else {
				// Without an activity the rationale check cannot run, so a denial stays 50001.
				results[i] = activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]) ? 50004 : 50001;
			}
		}
		callback.onResult(permissions, results);
	}
}
