/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: a popup layer on Android's
 * own dialogs. A popup is a view shown in a Dialog; onCreate() runs once it is first shown.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    /** The dialog that shows this popup; the built-in popups answer with an AlertDialog. */
    protected Dialog createDialog() {
        LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this);
        return dialog;
    }

    public BasePopupView show() {
        boolean first = dialog == null;
        if (first) {
            dialog = createDialog();
            dialog.setCancelable(dismissOnBackPressed);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        }
        if (!dialog.isShowing()) dialog.show();
        if (first) onCreate();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Runs afterDismiss at once, where XPopup runs it after the dismiss animation ends.
     */
    public void dismissWith(Runnable afterDismiss) {
        dismiss();
        if (afterDismiss != null) afterDismiss.run();
    }
}
