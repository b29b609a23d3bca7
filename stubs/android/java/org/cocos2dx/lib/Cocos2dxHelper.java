// Stand-in for the cocos2d-x engine's helper (the engine is not in this repo): integer settings
// kept in the app's shared preferences.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static SharedPreferences preferences() {
        return Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxHelper", Context.MODE_PRIVATE);
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
