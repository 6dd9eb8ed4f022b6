/*
 * Adapts ContentObserver so that every change callback, whether or not it came from the observer's
 * own change, is forwarded to the subclass's notifyDataSetChanged.
 */
package com.valvalio.tcm.hffw.android.common;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 为ContentObserver抽象类加上抽象方法，适用所有数据处理
 *
 */
public abstract class BaseObserver extends ContentObserver {
    public BaseObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        notifyDataSetChanged();
    }

    public abstract void notifyDataSetChanged();
}
