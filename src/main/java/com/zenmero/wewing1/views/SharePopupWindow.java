/*
 * Shows a full-width sheet at the bottom, inflated from popup_share, and turns the chosen button
 * into a WeChat scene number. That number goes to WXShareUtils.share together with the bean and
 * API given at construction. Session, timeline and favorite map to 1, 2 and 3, and cancel sends
 * nothing. Every click, cancel included, dismisses the window. Call show with any view of the
 * target window to display the sheet at its bottom edge.
 */
package com.zenmero.wewing1.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenmero.wewing1.R;
import com.zenmero.wewing1.bean.WXShareBean;
import com.zenmero.wewing1.utils.WXShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 底部弹出的微信分享选择框：好友(1)、朋友圈(2)、收藏(3)、取消
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private IWXAPI api;
    private WXShareBean bean;

    public SharePopupWindow(Activity context, WXShareBean bean, IWXAPI api) {
        // The last argument, true, makes the window focusable, so it takes key events such as back
        // while it is shown.
        super(context.getLayoutInflater().inflate(R.layout.popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.bean = bean;
        this.api = api;
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getContentView().findViewById(R.id.share_session).setOnClickListener(this);
        getContentView().findViewById(R.id.share_timeline).setOnClickListener(this);
        getContentView().findViewById(R.id.share_favorite).setOnClickListener(this);
        getContentView().findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_session) {
            WXShareUtils.share(api, bean, 1);
        } else if (id == R.id.share_timeline) {
            WXShareUtils.share(api, bean, 2);
        } else if (id == R.id.share_favorite) {
            WXShareUtils.share(api, bean, 3);
        }
        dismiss();
    }
}
