/*
 * Wires a game Activity to the SDK. onCreate runs init with an app key, a secret, a language and a
 * coin listener, then sets the player uid, printing each boolean result. Each lifecycle callback
 * calls super first and then forwards to the matching GarlaviaSdk hook. Activity results go on to
 * FacebookController.
 */
package com.garlavia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlavia.AddCoinCallback;
import com.garlavia.FacebookController;
import com.garlavia.GarlaviaSdk;

/**
 * The game's own Activity: the part of a host app that uses the SDK, and no more.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean init = GarlaviaSdk.init(this, "demo_app_key", "demo_secret", "en", new AddCoinCallback() {
			@Override
			public void onAddCoin(int coins) {
				System.out.println("Example: got " + coins + " coins");
			}
		});
		System.out.println("Example: init " + init);

		// setUid is called after init, in the same onCreate.
		boolean setUid = GarlaviaSdk.setUid(this, "player-1");
		System.out.println("Example: setUid " + setUid);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GarlaviaSdk.onActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GarlaviaSdk.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GarlaviaSdk.onActivityPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GarlaviaSdk.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onActivityDestroy runs before onDestroy, and both run after super.onDestroy.
		GarlaviaSdk.onActivityDestroy(this);
		GarlaviaSdk.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is passed on unfiltered, so FacebookController sees the result of any
		// activity this one started.
		FacebookController.onActivityResult(requestCode, resultCode, data);
	}
}
