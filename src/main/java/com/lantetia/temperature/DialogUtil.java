/*
 * Runs the paid unlock flow: show opens a PayDialog whose confirm starts a WeChat login via
 * LoginUtil, and thirdPartLogin checks the LeanCloud class LantetiaVipModel for the logged-in uid,
 * reporting 1 or 0. A payment marks the user good in MyApplication and MMKV, then updateUserVip
 * saves a VIP record. uid and userObjid are static state written only by thirdPartLogin and read
 * by updateUserVip, so the lookup must come first.
 */
package com.lantetia.temperature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.lantetia.temperature.app.MyApplication;
import com.tencent.mmkv.MMKV;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class DialogUtil {

    /**
     * type only picks the dialog's description text; nothing below runs until the confirm button
     * is tapped.
     */
    public static void show(Activity activity,int type) {
        new PayDialog(activity, type, new PayDialog.Confrim() {
            @Override
            public void confrim() {
                LoginUtil.INSTANCE.login(activity, SHARE_MEDIA.WEIXIN,
                        new Function1<Integer, Unit>() {
                            @Override
                            public Unit invoke(Integer integer) {
                                // 1 表示已是付费用户，其他情况进入微信支付
                                if (integer == 1) {
                                    MyApplication.good = true;
                                    MMKV.defaultMMKV().encode("good", true);
                                    ToastUtils.show("欢迎回来，尊敬的特权用户");
                                } else {
                                    ToastUtils.show("登录成功,正在启用微信支付...");
                                    // The price string is converted to fen by formatPrice, so
                                    // "9.9" becomes "990"; an unparsable price becomes "1".
                                    OrderBean order = new OrderBean("体温体重VIP", formatPrice(MyApplication.price));
                                    PayUtil.INSTANCE.prePay(activity, order, new Function0<Unit>() {
                                        @Override
                                        public Unit invoke() {
                                            // Reached only when prePay calls back; the saved
                                            // record has a non-empty vip_content, so later lookups
                                            // for this uid report 1.
                                            MyApplication.good = true;
                                            MMKV.defaultMMKV().encode("good", true);
                                            updateUserVip(activity);
                                            return null;
                                        }
                                    });
                                }
                                return null;
                            }
                        },
                        new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                ToastUtils.show("登录失败");
                                return null;
                            }
                        });
            }
        }).show();
    }

    /**
     * Converts yuan to fen by multiplying by 100 and rounding: "9.9" gives 990. A null or
     * non-numeric value throws and leaves the default "1".
     */
    private static String formatPrice(String value) {
        String rv = "1";
        try {
            // 元转成分
            int amount = Math.round(Float.valueOf(Float.parseFloat(value) * 100).floatValue());
            rv = amount + "";
            if (rv.contains(".")) {
                rv = rv.substring(0, rv.indexOf("."));
            }
        } catch (Exception e) {
        }
        return rv;
    }


    /**
     * Saves a LantetiaVipModel record with the stored objectId and uid, a vip_content of "vip_"
     * plus the current milliseconds, the price and the package name; the outcome is only logged.
     */
    private static void updateUserVip(Activity activity){
        LCObject user = new LCObject(KEY_VIP_MODEL);
        user.setObjectId(userObjid);
        user.put(KEY_USER_ID,uid);
        user.put(KEY_COTENT,"vip_"+System.currentTimeMillis());
        user.put(KEY_PRICE,MyApplication.price);
        user.put(KEY_PACKAGE,activity.getPackageName());
        Observable<LCObject> post = user.saveInBackground();
        post.subscribe(new Observer<LCObject>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(LCObject LCObject) {
                Log.e("vipsync", "onNext");
            }

            public void onError(Throwable throwable) {
                Log.e("vipsync", "e = " + throwable);
            }

            public void onComplete() {
            }
        });
    }

    private static String uid;
    /**
     * objectId of the first matching record found by thirdPartLogin; it keeps its previous value
     * when no record exists.
     */
    private static String userObjid;

    private static final String KEY_VIP_MODEL = "LantetiaVipModel";
    private static final String KEY_COTENT = "vip_content";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_PRICE = "price";

    /**
     * Expects the map to carry "uid"; consumer gets 1 for a record with non-empty vip_content, 0
     * for no record, empty content or a query error, and is never called when uid is empty.
     */
    public static void thirdPartLogin(Activity activity, Map<String, String> map, Function1<? super Integer, Unit> consumer) {
        uid = map.get("uid");
        // An empty or missing uid stops the flow here and offers to open a QQ chat instead of
        // calling consumer.
        if(TextUtils.isEmpty(uid)){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("用户身份未识别，请联系QQ客服咨询");
            builder.setNegativeButton("取消", (di, i) -> {
                di.dismiss();
            });
            builder.setPositiveButton("立即联系", (di, i) -> {
                di.dismiss();
                openQQ(activity);
            });
            builder.show();
            return;
        }

        // The query is built and subscribed on ThreadPool; no scheduler is set, so consumer runs
        // on whichever thread the Observable emits on.
        ThreadPool.execute(() -> {
            LCQuery<LCObject> query = new LCQuery<>(KEY_VIP_MODEL);
            query.whereEqualTo(KEY_USER_ID, uid);
            Observable<List<LCObject>> post = query.findInBackground();
            post.subscribe(new Observer<List<LCObject>>() {
                public void onSubscribe(Disposable disposable) {

                }

                public void onNext(List<LCObject> list) {
                    if (list != null && list.size() > 0) {
                        // Only the first match is used even if several records share this uid.
                        userObjid = list.get(0).getObjectId();
                        if (!TextUtils.isEmpty(list.get(0).getString(KEY_COTENT))){
                            consumer.invoke(1);
                        }else{
                            consumer.invoke(0);
                        }
                    }else{
                        consumer.invoke(0);
                    }
                }

                public void onError(Throwable throwable) {
                    consumer.invoke(0);
                }

                public void onComplete() {
                }
            });
        });

    }

    /**
     * Opens a QQ chat through the mqqwpa scheme; if no app handles it, startActivity throws and a
     * toast asks the user to install QQ.
     */
    private static void openQQ(Context context){
        try{
            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "123456789"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
            ToastUtils.show(context,"你还没有安装手机QQ，请先安装");
        }
    }
}
