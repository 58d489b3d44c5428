/*
 * Shows a full-screen MainView with no title bar; startActivity opens another application's Main
 * activity by its explicit component name and then closes this activity.
 */
package com.braronia.dnasdw;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class Main extends Activity {
	MainView mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバー無し
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = new MainView(this);
		setContentView(mView);
	}

	public void startActivity() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("net.pelratra.android.sushi_ja",
				"net.pelratra.android.sushi_ja.Main"));
		startActivity(intent);
		finish();
	}
}
