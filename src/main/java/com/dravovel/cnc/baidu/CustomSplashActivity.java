/*
 * Reads the app ID, app key and screen type from the application's manifest meta-data and uses
 * them to set up and initialize the Baidu game SDK against its release domain. When the SDK
 * reports result code zero, it opens the Lua game activity by class name and closes itself. Any
 * other result code shows a network-error toast and leaves the splash screen open. Control runs
 * from onCreate to the SDK callback, then to SplashThread, which posts the activity switch back
 * onto the UI thread.
 */
package com.dravovel.cnc.baidu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;

/**
 * 闪屏界面：从 meta-data 读取配置初始化百度游戏 SDK，成功后进入游戏主界面
 */
public class CustomSplashActivity extends Activity {

    /**
     * Keys looked up in the application's meta-data bundle by getMetaString.
     */
    String SCREEN = "cn.dallevan.screenType";
    String APPID = "APPID";
    String APPKEY = "APPKEY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BDGameSDKSetting setting = new BDGameSDKSetting();

        // A missing APPID entry gives null, and null or non-numeric text makes Integer.valueOf
        // throw NumberFormatException, so onCreate fails before the SDK is initialized.
        setting.setAppID(Integer.valueOf(getMetaString(this, APPID)));
        setting.setAppKey(getMetaString(this, APPKEY));
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        // "p" or "P" selects portrait; any other value, or a missing entry, selects landscape.
        setting.setOrientation(getOrientation(getMetaString(this, SCREEN)));
        BDGameSDK.init(this, setting, new IResponse<Void>() {

            /**
             * resultCode =0 请求成功，应该进入游戏 其它请求接口失败
             */
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // Only code 0 moves on to the game.
                switch (resultCode) {
                    case 0: {
                        // 初始化成功
                        new SplashThread().start(); // 成功的情况下进入游戏
                        break;
                    }

                    default: { // 其它初始化失败
                        Toast.makeText(CustomSplashActivity.this, "亲网络异常，请检查网络，重新启动", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        });

    }

    /**
     * Returns null if the package lookup fails, if the app has no meta-data bundle, or if the key
     * is absent.
     */
    private String getMetaString(Activity activity, String property) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != appInfo && null != appInfo.metaData) {
            return appInfo.metaData.getString(property);
        }
        return null;
    }

    /**
     * For example, "P" gives PORTRAIT, while null or "land" gives LANDSCAPE.
     */
    public static BDGameSDKSetting.Orientation getOrientation(String screenType) {
        if (null == screenType) {
            return BDGameSDKSetting.Orientation.LANDSCAPE;
        } else if (screenType.equalsIgnoreCase("p")) {
            return BDGameSDKSetting.Orientation.PORTRAIT;
        } else {
            return BDGameSDKSetting.Orientation.LANDSCAPE;
        }
    }

    private class SplashThread extends Thread {

        @Override
        public void run() {
            try {
                // The worker thread only posts this Runnable, so startActivity and finish run on
                // the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Class<?> mainActivityClazz = null;
                        try {
                            // The game activity is loaded by name, so this class needs no
                            // compile-time reference to it.
                            mainActivityClazz = Class.forName("org.cocos2dx.lua.AppActivity");
                        } catch (ClassNotFoundException e1) {
                             e1.printStackTrace();
                        }
                        Intent intent = new Intent(CustomSplashActivity.this,
                                mainActivityClazz);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so pressing Back in
                        // the game does not return here.
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
