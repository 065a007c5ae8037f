/*
 * Stand-in for the game engine's main activity (org.cocos2dx.lua.AppActivity): not the engine. It
 * starts the FT SDK in onCreate and forwards each life-cycle callback to FTGameSdk.lifeCycle().
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.param.SDKParams;

/**
 * Extends plain Activity, so no game view or engine starts here, unlike the cocos2d-x Lua
 * template's AppActivity, which extends Cocos2dxActivity.
 */
public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FTGameSdk.init(this, new SDKParams());
		FTGameSdk.lifeCycle().onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FTGameSdk.lifeCycle().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		FTGameSdk.lifeCycle().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FTGameSdk.lifeCycle().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FTGameSdk.lifeCycle().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FTGameSdk.lifeCycle().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FTGameSdk.lifeCycle().onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FTGameSdk.lifeCycle().onNewIntent(this, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FTGameSdk.lifeCycle().onSaveInstanceState(this, outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FTGameSdk.lifeCycle().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FTGameSdk.lifeCycle().onConfigurationChanged(this, newConfig);
	}
}
