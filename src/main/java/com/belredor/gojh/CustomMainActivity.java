/*
 * Keeps the most recently created activity in a static field during onCreate, so static code such
 * as FLStats can reach it as an Activity or a Context. ScriptCallback is the separate static slot
 * through which events go out.
 */
package com.belredor.gojh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

// 游戏主Activity; the game engine behind it is not part of this project.
public class CustomMainActivity extends Activity {
	// Implemented and assigned by the game's script, which hears every event through it.
	public interface ScriptCallback {
		void call(String function, Object[] args);
	}

	public static ScriptCallback callback;

	private static CustomMainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null before the first onCreate, and every later onCreate replaces it.
		instance = this;
	}

	public static CustomMainActivity getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}
}
