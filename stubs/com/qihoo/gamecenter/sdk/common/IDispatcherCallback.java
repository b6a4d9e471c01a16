// Stand-in for the 360 SDK: the callback through which the SDK answers a screen or query.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
