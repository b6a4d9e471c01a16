// Stand-in for the 360 SDK: no platform is reached. Each call starts the SDK's screen and answers at once:
// signed in with a new code, unpaid, no identity information, quit chosen, and an empty reply otherwise.
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.UUID;

public class Matrix {
	public static void init(Activity activity, boolean isDebug, IDispatcherCallback callback) {
		callback.onFinished("{\"errno\":0}");
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		Log.d("Matrix", "start screen, function_code " + functionCode);
		context.startActivity(intent);
		callback.onFinished(reply(functionCode));
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void destroy(Context context) {
		// nothing to release
	}

	private static String reply(int functionCode) {
		switch (functionCode) {
		case 1: // login
		case 14: // switch account
			return "{\"errno\":0,\"data\":{\"code\":\"" + UUID.randomUUID() + "\"}}";
		case 2: // pay: a billing stand-in never answers paid
			return "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
		case 9: // quit dialog
			return "{\"which\":2}";
		case 11: // anti-addiction query
			return "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":0}]}}";
		default:
			return "";
		}
	}
}
