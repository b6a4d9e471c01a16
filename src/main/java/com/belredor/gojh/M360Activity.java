/*
 * Connects the game to the 360 platform's Matrix SDK. Each static entry point builds an Intent
 * aimed at ContainerActivity, with a function_code and parameters as extras, and passes it to
 * Matrix.invokeActivity or Matrix.execute along with an IDispatcherCallback. The callbacks parse
 * the JSON string the SDK returns, map it to an EVT_PLATFORM_360_* id, and send that id with a
 * string payload through the inherited callback under the method name onEvent. Matrix.init runs in
 * onCreate and Matrix.destroy runs in onDestroy. Every intent, and every invokeActivity, execute
 * and destroy call, takes its context from CustomMainActivity.getContext().
 */
package com.belredor.gojh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 360的SDK
public class M360Activity extends CustomMainActivity {
	private static String TAG = "=== test 360 ==";

	// 事件名称
	public static int EVT_PLATFORM_360_INIT_COMPLETE = 1100;
	/**
	 * These ids go as the first element of the [id, payload] array given to callback.call;
	 * mLoginCallback sends NOT_LOGIN with an empty payload and LOGIN with a JSON payload.
	 */
	public static int EVT_PLATFORM_360_NOT_LOGIN = 1101;
	public static int EVT_PLATFORM_360_LOGIN = 1102;

	/**
	 * Purchase outcomes come from mPayCallback, and QUIT_GAME comes from mQuitCallback when the
	 * reply has which equal to 2.
	 */
	public static int EVT_PLATFORM_360_BUY_FAIL = 1104;
	public static int EVT_PLATFORM_360_BUY_SUCCESS = 1105;
	public static int EVT_PLATFORM_360_BUY_SUBMITTED = 1106;
	public static int EVT_PLATFORM_360_QUIT_GAME = 1107;

	/**
	 * These are the results of anti. ANTI_NO_INFO is also sent on every failure path, so the
	 * receiver cannot tell a status of 0 from a failed query.
	 */
	public static int EVT_PLATFORM_360_ANTI_NO_INFO = 1108;
	public static int EVT_PLATFORM_360_ANTI_18 = 1109;
	public static int EVT_PLATFORM_360_ANTI_NO_18 = 1110;

	/**
	 * Method name passed to callback.call for every event sent here.
	 */
	private static String EVENT_CALLBACK = "onEvent";

	/**
	 * Serves as the response_type value in the login and switch-account requests, as the key read
	 * from the SDK reply's data object, and as the key of the LOGIN payload.
	 */
	protected static final String RESPONSE_TYPE_CODE = "code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化matrix
		Matrix.init(CustomMainActivity.getInstance(), false, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				// The init result is only logged; nothing here waits on it or checks it.
				Log.d(TAG, "matrix startup callback," + "result is " + data);
			}
		});

		// 初始化统计SDK
		FLStats.initMiniSDK();
	}

	public static void init() {
	}

	/**
	 * Builds the login request with function_code 1. The reply goes to mLoginCallback, which reads
	 * data.code through parseAuthorizationCode.
	 */
	private static Intent getLoginIntent(boolean screenOrient, boolean loginBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", screenOrient);
		bundle.putBoolean("login_bg_transparent", loginBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(CustomMainActivity.getContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Shared by doLogin and logout. For a reply {"errno":0,"data":{"code":"abc"}} it sends LOGIN
	 * with payload {"code":"abc"}; any reply that does not yield a code sends NOT_LOGIN with "".
	 */
	private static IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "======== mLoginCallback, data is " + data);
			String authorizationCode = parseAuthorizationCode(data);
			if (authorizationCode != null) {
				JSONObject jdata = new JSONObject();
				try {
					// put with a non-null key and a String value does not throw, so this catch is
					// not expected to run.
					jdata.put(RESPONSE_TYPE_CODE, authorizationCode);
				} catch (JSONException e) {
				}

				Log.d(TAG, "======== mLoginCallback, authorizationCode is 1：" + authorizationCode);
				Log.d(TAG, "======== mLoginCallback, authorizationCode is 2：" + jdata.toString());

				callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_LOGIN, jdata.toString() });
			} else {
				callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_NOT_LOGIN, "" });
			}
		}
	};

	// 解析登录返回的json数据，取出其中data.code的授权码；失败时返回null
	private static String parseAuthorizationCode(String data) {
		// Stays null for null or empty input and for an errno other than 0. A missing key or wrong
		// type makes getInt, getJSONObject or getString throw JSONException, which is caught, so
		// null is returned then too. For example, {"errno":1} gives null.
		String code = null;
		if (data != null && !data.isEmpty()) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("errno");
				if (errCode == 0) {
					JSONObject content = json.getJSONObject("data");
					if (content != null) {
						code = content.getString(RESPONSE_TYPE_CODE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "parseAuthorizationCode=" + code);
		return code;
	}

	public static void login() {
		// The Handler binds to the calling thread's Looper, so login must be called on a thread
		// that has one, and doLogin then runs on that thread about 200 ms later.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				doLogin();
			}
		};
		handler.postDelayed(r, 200);
	}

	/**
	 * Public and undelayed, so callers can skip the postDelayed step in login.
	 */
	public static void doLogin() {
		boolean screenOrient = false;
		boolean loginBgTransparent = true;
		Intent intent = getLoginIntent(screenOrient, loginBgTransparent);
		Matrix.invokeActivity(CustomMainActivity.getContext(), intent, mLoginCallback);
	}

	/**
	 * Opens the switch-account screen (function_code 14) with mLoginCallback, so a switch is
	 * reported as LOGIN with the new code or as NOT_LOGIN. No separate logout event exists.
	 */
	public static void logout() {
		boolean screenOrient = false;
		boolean loginBgTransparent = true;
		Intent intent = getSwitchAccountIntent(screenOrient, loginBgTransparent);
		Matrix.invokeActivity(CustomMainActivity.getContext(), intent, mLoginCallback);
	}

	private static Intent getSwitchAccountIntent(boolean screenOrient, boolean loginBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", screenOrient);
		bundle.putBoolean("login_bg_transparent", loginBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 14);

		Intent intent = new Intent(CustomMainActivity.getContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	public static void quit() {
		Log.d(TAG, "======== quit quit");
		boolean screenOrient = false;
		// The quit intent carries no login_bg_transparent flag, only orientation and function_code
		// 9.
		Intent intent = getQuitIntent(screenOrient);
		Matrix.invokeActivity(CustomMainActivity.getContext(), intent, mQuitCallback);
	}

	private static Intent getQuitIntent(boolean screenOrient) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", screenOrient);
		bundle.putInt("function_code", 9);
		Intent intent = new Intent(CustomMainActivity.getContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Only which == 2 sends QUIT_GAME. Other values, including the -1 fallback for a missing key,
	 * send nothing. A parse failure is only printed.
	 */
	private static IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mQuitCallback, data is " + data);
			try {
				JSONObject json = new JSONObject(data);
				int which = json.optInt("which", -1);

				switch (which) {
				case 2:

					callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_QUIT_GAME, "" });
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The real-name result is only logged and raises no event.
	 */
	private static IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mRealNameRegisterCallback, data is " + data);
		}
	};

	// 实名认证
	protected static void doSdkRealNameRegister(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
		// isLandScape is stored under screen_orientation, the same key the other requests fill
		// from screenOrient.
		Intent intent = getRealNameRegisterIntent(isLandScape, isBgTransparent, qihooUserId);
		Matrix.invokeActivity(CustomMainActivity.getContext(), intent, mRealNameRegisterCallback);
	}

	private static Intent getRealNameRegisterIntent(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 10);
		Intent intent = new Intent(CustomMainActivity.getContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Runs through Matrix.execute instead of invokeActivity, and its reply is handled by the
	 * inline callback below.
	 */
	protected static void anti(String qihooUserId, String accessToken) {
		// The access token is masked in the log; only whether it is null shows.
		Log.d(TAG, "anti is " + qihooUserId + " // " + (accessToken == null ? "null" : "<hidden>"));
		Intent intent = getAntiAddictionIntent(qihooUserId, accessToken);
		Matrix.execute(CustomMainActivity.getContext(), intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				Log.d(TAG, "======= +++++++++++ anti is " + data);
				JSONObject resultJson;
				try {
					// A null reply sends no event, unlike the failure paths below, which all send
					// ANTI_NO_INFO.
					if (data != null && data != "") {
						resultJson = new JSONObject(data);
						int errorCode = resultJson.getInt("error_code");

						Log.d(TAG, "======= +++++++++++ anti is Done:" + errorCode);
						if (errorCode == 0) {
							// Reads content.ret[0].status. A missing key or an empty ret array
							// throws JSONException and ends in the catch, which sends
							// ANTI_NO_INFO.
							JSONArray retData = resultJson.getJSONObject("content").getJSONArray("ret");
							Log.d(TAG, "ret data = " + retData);
							int status = retData.getJSONObject(0).getInt("status");
							Log.d(TAG, "status = " + status);
							// Status 0 maps to ANTI_NO_INFO (1108), 1 to ANTI_NO_18 (1110) and 2
							// to ANTI_18 (1109); any other status also maps to 1108.
							if (status == 0) {
								callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_ANTI_NO_INFO, "" });
							} else if (status == 1) {
								callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_ANTI_NO_18, "" });
							} else if (status == 2) {
								callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_ANTI_18, "" });
							} else {
								Log.d(TAG, "======= +++++++++++ anti is else1");
								callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_ANTI_NO_INFO, "" });
							}
						} else {
							Log.d(TAG, "======= +++++++++++ anti is else2");
							callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_ANTI_NO_INFO, "" });
						}
					}
				} catch (JSONException e) {
					Log.d(TAG, "======= +++++++++++ anti is else3");
					callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_ANTI_NO_INFO, "" });
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only the token, the user id and function_code 11 are sent, with no orientation or background
	 * flags.
	 */
	private static Intent getAntiAddictionIntent(String qihooUserId, String accessToken) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 11);
		Intent intent = new Intent(CustomMainActivity.getContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * All amounts arrive as strings and are copied into the bundle unparsed; moneyAmount and
	 * exchangeRate are not checked here.
	 */
	public static void pay(String accessToken, String userID, String moneyAmount,
			String exchangeRate, // 兑换比率
			String productName, String productId, String notifyUri, String appName, String appUserName, String appUserId,
			String orderId) {
		Log.d(TAG, "======= +++++++++++ pay");
		// The access token is masked while every other field is logged in full.
		Log.d(TAG, "======= +++++++++++ accessToken:" + (accessToken == null ? "null" : "<hidden>"));
		Log.d(TAG, "======= +++++++++++ userID:" + userID);
		Log.d(TAG, "======= +++++++++++ moneyAmount:" + moneyAmount);
		Log.d(TAG, "======= +++++++++++ exchangeRate:" + exchangeRate);
		Log.d(TAG, "======= +++++++++++ productName:" + productName);
		Log.d(TAG, "======= +++++++++++ productId:" + productId);
		Log.d(TAG, "======= +++++++++++ notifyUri:" + notifyUri);
		Log.d(TAG, "======= +++++++++++ appName:" + appName);
		Log.d(TAG, "======= +++++++++++ appUserName:" + appUserName);
		Log.d(TAG, "======= +++++++++++ appUserId:" + appUserId);
		Log.d(TAG, "======= +++++++++++ orderId:" + orderId);

		Bundle bundle = new Bundle();

		bundle.putBoolean("screen_orientation", false);
		bundle.putString("access_token", accessToken);
		bundle.putString("qihoo_user_id", userID);
		bundle.putString("amount", moneyAmount);
		bundle.putString("rate", exchangeRate);
		bundle.putString("product_name", productName);
		bundle.putString("product_id", productId);
		bundle.putString("notify_uri", notifyUri);
		bundle.putString("app_name", appName);
		bundle.putString("app_user_name", appUserName);
		bundle.putString("app_user_id", appUserId);
		bundle.putString("app_order_id", orderId);

		Intent intent = new Intent(CustomMainActivity.getContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		// function_code and login_bg_transparent are added after putExtras and go into the same
		// extras, so the request carries them although the bundle does not.
		intent.putExtra("function_code", 2);
		intent.putExtra("login_bg_transparent", true);
		Log.d(TAG, "======= +++++++++++ pay2");
		Matrix.invokeActivity(CustomMainActivity.getContext(), intent, mPayCallback);
	}

	/**
	 * error_code 0 sends BUY_SUCCESS (1105), 1 and -1 send BUY_FAIL (1104), and -2 sends
	 * BUY_SUBMITTED (1106). Any other code, or a reply that fails to parse, sends no event.
	 */
	protected static IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d(TAG, "======= +++++++++++ mPayCallback f：");
			Log.d(TAG, "mPayCallback, data is " + data);
			JSONObject jsonRes;
			try {
				jsonRes = new JSONObject(data);
				int errorCode = jsonRes.getInt("error_code"); // 返回码
				switch (errorCode) {
				case 0:
					// 支付成功
					callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_BUY_SUCCESS, "" });
					break;

				case 1:
					// 支付失败
					callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_BUY_FAIL, "" });
					break;

				case -1:
					callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_BUY_FAIL, "" });
					break;

				case -2:
					// 订单已提交
					jsonRes.getString("error_msg"); // 返回的信息
					callback.call(EVENT_CALLBACK, new Object[] { EVT_PLATFORM_360_BUY_SUBMITTED, "" });
					break;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public static void showSettings() {
		// The settings screen's result is ignored and no event is sent.
		Intent intent = getSettingIntent(false);
		Matrix.execute(CustomMainActivity.getContext(), intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {

			}
		});
	}

	private static Intent getSettingIntent(boolean screenOrient) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", screenOrient);
		bundle.putInt("function_code", 20);
		Intent intent = new Intent(CustomMainActivity.getContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁MatrixSDK
		Matrix.destroy(CustomMainActivity.getContext());
	}
}
