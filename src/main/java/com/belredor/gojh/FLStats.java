// No statistics service is bundled: starting the statistics SDK only logs it for the running activity.
package com.belredor.gojh;

import android.util.Log;

public class FLStats {
	public static void initMiniSDK() {
		// Before any onCreate the instance is null, and the string concatenation logs the word
		// null.
		Log.d("FLStats", "statistics start for " + CustomMainActivity.getInstance());
	}
}
