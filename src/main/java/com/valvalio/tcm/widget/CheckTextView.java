/*
 * A TextView that draws a check bitmap over its right side when its check flag is set; toggle and
 * setCheck change the flag and redraw.
 */
package com.valvalio.tcm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;

/**
 * 可以显示勾的TextView
 */
public class CheckTextView extends TextView {
	private Paint paint;
	/** 是否需要显示勾 */
	private boolean isCheck;
	/**
	 * Static, so every construction reassigns it to 20dp converted to pixels.
	 */
	private static int RIGHT_PADDING;
	private Bitmap checkBitmap;
	
	public CheckTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}
	
	public CheckTextView(Context context,AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public CheckTextView(Context context) {
		this(context, null, 0);
	}
	private void initData(Context context) {
		paint = new Paint();
		RIGHT_PADDING = UnitUtil.dip2px(20f);
		checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check_bind_vehile);
	}
	public void toggle(){
		isCheck = !isCheck;
		invalidate();
	}
	public void setCheck(boolean isCheck){
		this.isCheck = isCheck;
		invalidate();
	}
	public boolean isChecked(){
		return isCheck;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isCheck){
			// The check's left edge sits 20dp from the right. Subtraction binds before the shift,
			// so top is (height − bitmap height)/2: 100 and 40 give 30, centring it.
			canvas.drawBitmap(checkBitmap, getWidth()-RIGHT_PADDING, getHeight()-checkBitmap.getHeight()>>1, paint);
		}
	}
}
