/*
 * A PopupWindow that inflates its content from a layout resource, closes on an outside touch and
 * can show or hide an optional shade view alongside itself. Both showPopupWindow overloads toggle,
 * so a call while the popup is open dismisses it. dismiss always hides the shade, so the shade
 * follows every dismissal that goes through dismiss.
 */
package com.valvalio.tcm.hffw.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.valvalio.tcm.R;

public class ShowPopWindow extends PopupWindow {
    /**
     * Public so callers can reach views of the inflated layout directly.
     */
    public View conentView;
    private View shadeView;

    /**
     * 构造函数
     * @param context
     * @param couponRangeView 布局资源id
     * @param width 宽度,为0时自适应
     * @param height 高度,为0时自适应
     */
    public ShowPopWindow(Activity context, int couponRangeView, int width, int height) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(couponRangeView, null);
        setContentView(conentView);
        // 0 means WRAP_CONTENT; any other value, including MATCH_PARENT, is used as given.
        width = width==0 ? ViewGroup.LayoutParams.WRAP_CONTENT:width;
        height = height==0 ? ViewGroup.LayoutParams.WRAP_CONTENT:height;
        // 设置弹出窗体的宽
        setWidth(width);
        // 设置弹出窗体的高
        setHeight(height);
        // 设置弹出窗体可获得焦点
        setFocusable(true);
        // 设置可触摸弹出框以外区域
        setOutsideTouchable(true);
        setTouchable(true);
        // 输入法弹出时调整窗体大小
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.AnimationFade);
    }



    /**
     * 设置点击事件
     *
     * @param ids
     * @param onClickListener
     */
    public void setOnClickListener(int[] ids, View.OnClickListener onClickListener) {
        for (int id : ids) {
            // Each id must exist in the content view, because findViewById's result is used
            // without a check.
            conentView.findViewById(id).setOnClickListener(onClickListener);
        }
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            if (shadeView != null) {
                shadeView.setVisibility(View.VISIBLE);
            }
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
            // Centres the popup horizontally on the parent and places it vertically at half of the
            // parent height less dip2px(50). For example, with the parent at screen (0, 200),
            // parent width 1080 and height 400, popup width 600 and dip2px giving 150: x = 0 + 240
            // and y = 200 + 125 = 325.
            this.showAtLocation(parent, Gravity.NO_GRAVITY, location[0]+ (parent.getWidth() - this.getWidth())/2 , location[1]+ (parent.getHeight() - UnitUtil.dip2px(50.0F))/2 );
        } else {
            this.dismiss();
        }
    }
    public void showPopupWindow(View parent,int gravity) {
        if (!this.isShowing()) {
            if (shadeView != null) {
                shadeView.setVisibility(View.VISIBLE);
            }
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
            // Here gravity alone positions the popup, with zero offsets.
            this.showAtLocation(parent,gravity, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        if(shadeView != null){
            shadeView.setVisibility(View.GONE);
        }
        super.dismiss();
    }

    public View getShadeView() {
        return shadeView;
    }

    /**
     * The shade is only shown and hidden here, never added to a layout, so it must already be in
     * the view tree.
     */
    public void setShadeView(View shadeView) {
        this.shadeView = shadeView;
    }
}
