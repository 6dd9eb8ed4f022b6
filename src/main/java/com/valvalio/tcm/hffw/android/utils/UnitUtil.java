package com.valvalio.tcm.hffw.android.utils;

import com.valvalio.tcm.hffw.android.common.MyApplication;

public class UnitUtil {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dipValue) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 1.5 gives 15.5, which
        // becomes 15.
        return (int)(dipValue * MyApplication.density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        return (int)(pxValue / MyApplication.density + 0.5f);
    }

}
