/*
 * Stand-in for Umeng analytics (com.umeng.umsdk:common), whose served package fails bytecode
 * verification under Robolectric. Analytics only: the calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
