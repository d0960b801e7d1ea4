/*
 * Full-width paywall dialog that shows MyApplication.price in its title and a description chosen
 * by type, and hands the confirm tap to a Confrim callback. show builds the whole view each time
 * it runs, after super.show has created the window; onClick calls the callback and then dismisses,
 * while the close icon only dismisses.
 */
package com.lantetia.temperature;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantetia.temperature.app.MyApplication;

public class PayDialog extends Dialog implements View.OnClickListener {
    private View view;  
    private Context context;

    public void setConfrim(Confrim confrim) {
        this.confrim = confrim;
    }

    private Confrim confrim;

    /**
     * 1 selects the export text and 2 the time-editing text; any other value leaves the layout's
     * own description.
     */
    private int type = 1;

    public PayDialog(Context context,int type, Confrim confrim) {
        super(context);
        this.confrim = confrim;
        this.context = context;
        this.type = type;
    }

    public interface Confrim {
        void confrim();
    }

    @Override
    public void show() {
        // The base show runs first, so getWindow and setContentView below act on a window that
        // already exists.
        super.show();
        Window win = getWindow();
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.pay_dialog, null);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText("仅需" + MyApplication.price + "元即可解锁");
        TextView desc = view.findViewById(R.id.desc);

        try {
            TextView tips = view.findViewById(R.id.tips);
            SpannableString spString = new SpannableString(tips.getText());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            ShuoMClickableSpan2 url = new ShuoMClickableSpan2(context);
            // The link span covers the four characters of "点击这里"; if that phrase is absent start
            // is -1 and setSpan throws, which the empty catch swallows, so tips keeps its plain
            // text with no red span either.
            int start = tips.getText().toString().indexOf("点击这里");
            int end = start + 4;
            // The first 16 characters are colored red; a tips text shorter than that throws and
            // also skips both spans.
            spString.setSpan(foregroundColorSpan, 0, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spString.setSpan(url, start, end,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tips.setText(spString);
            tips.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Exception e){}

        if (type == 1) {
            desc.setText("表格导出为付费功能，只需一次性支付 "  + MyApplication.price + " 元即可解锁APP全部功能。");
        } else if (type == 2) {
            desc.setText("修改时间为付费功能，只需一次性支付 "  + MyApplication.price + " 元即可解锁APP全部功能。");
        }

        //设置宽度全屏
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(layoutParams);

        win.setContentView(view);
        win.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                confrim.confrim();
                this.dismiss();
                break;
            case R.id.iv_close:
                this.dismiss();
                break;
        }
    }
}
