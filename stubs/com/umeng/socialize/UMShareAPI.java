/*
 * Stand-in for Umeng's WeChat/QQ sign-in (com.umeng.socialize), a sign-in service that no registry
 * here serves. No account is signed in (there is no WeChat app here), so getPlatformInfo answers
 * onCancel, unless a test's own call to signIn() has signed one in; answers come on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> account;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Signs an account in (its info map holds "uid"), or signs out with null. */
    public static void signIn(Map<String, String> info) {
        account = info;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(media);
            if (account == null) listener.onCancel(media, 0);
            else listener.onComplete(media, 0, new HashMap<>(account));
        });
    }
}
