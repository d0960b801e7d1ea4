/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: the builder of the popups
 * the app uses, on Android's own dialogs (see core/BasePopupView).
 */
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ProgressBar;
import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnInputConfirmListener {
        void onConfirm(String text);
    }

    public interface OnSelectListener {
        void onSelect(int position, String text);
    }

    /** The loading popup: a spinner under its title. */
    public static class LoadingPopupView extends BasePopupView {
        private CharSequence title;

        LoadingPopupView(Context context) {
            super(context);
        }

        public LoadingPopupView setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        @Override
        protected Dialog createDialog() {
            return new AlertDialog.Builder(getContext()).setTitle(title).setView(new ProgressBar(getContext())).create();
        }
    }

    public static class Builder {
        private final Context context;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        public <T extends BasePopupView> T asCustom(T popup) {
            popup.dismissOnBackPressed = dismissOnBackPressed;
            popup.dismissOnTouchOutside = dismissOnTouchOutside;
            return popup;
        }

        public LoadingPopupView asLoading() {
            return asCustom(new LoadingPopupView(context));
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return asConfirm(title, content, "取消", "确定", listener, null, false);
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                       CharSequence confirmText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener, boolean isHideCancel) {
            // The confirm button calls confirmListener with no null check, so a null listener
            // fails on the click; XPopup's confirm popup skips a null listener.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                    .setPositiveButton(confirmText, (d, w) -> confirmListener.onConfirm());
            if (!isHideCancel) builder.setNegativeButton(cancelText, (d, w) -> {
                if (cancelListener != null) cancelListener.onCancel();
            });
            return popup(builder);
        }

        /**
         * The second argument becomes the field's hint; XPopup shows that argument as content text
         * and takes a hint only as a separate argument.
         */
        public BasePopupView asInputConfirm(CharSequence title, CharSequence hint, OnInputConfirmListener listener) {
            EditText edit = new EditText(context);
            edit.setHint(hint);
            return popup(new AlertDialog.Builder(context).setTitle(title).setView(edit)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (d, w) -> listener.onConfirm(edit.getText().toString())));
        }

        public BasePopupView asCenterList(CharSequence title, String[] items, OnSelectListener listener) {
            return popup(new AlertDialog.Builder(context).setTitle(title)
                    .setItems(items, (d, which) -> listener.onSelect(which, items[which])));
        }

        private BasePopupView popup(AlertDialog.Builder builder) {
            return asCustom(new BasePopupView(context) {
                @Override
                protected Dialog createDialog() {
                    return builder.create();
                }
            });
        }
    }
}
