package com.valvalio.tcm.widget.circularbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that shows the progress of the action it starts. setProgress picks the state:
 * <ul>
 * <li>0: idle, the button as laid out, showing the idle text (its text from the layout until
 * setIdleText changes it);</li>
 * <li>1..99: in progress, an outlined button with a circular progress arc (a spinning arc in
 * indeterminate mode);</li>
 * <li>100: complete, a green button with a completion text;</li>
 * <li>-1: error, a red button with an error text.</li>
 * </ul>
 * The state looks are drawn in code.
 */
public class CircularProgressButton extends Button {

    /**
     * These are internal state codes and are separate from the progress values passed to
     * setProgress.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PROGRESS = 1;
    private static final int STATE_COMPLETE = 2;
    private static final int STATE_ERROR = 3;

    private static final int COLOR_PROGRESS = Color.parseColor("#0099CC");
    private static final int COLOR_COMPLETE = Color.parseColor("#99CC00");
    private static final int COLOR_ERROR = Color.parseColor("#FF4444");

    private static final String COMPLETE_TEXT = "完成";
    private static final String ERROR_TEXT = "失败";

    private int state = STATE_IDLE;
    private int progress = 0;
    private boolean indeterminateProgressMode = false;
    /** Current start angle of the spinning arc in indeterminate mode. */
    private float spinAngle = 0f;

    private String idleText;
    private Drawable idleBackground;
    private ColorStateList idleTextColors;
    private Paint arcPaint;
    private float density;

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        // Captured once at construction: the layout's text, background and text colours become the
        // idle look. They are put back on every return to idle.
        idleText = getText() == null ? "" : getText().toString();
        idleBackground = getBackground();
        idleTextColors = getTextColors();
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(COLOR_PROGRESS);
    }

    /** In indeterminate mode any progress from 1 to 99 shows a spinning arc. */
    public void setIndeterminateProgressMode(boolean indeterminate) {
        this.indeterminateProgressMode = indeterminate;
        invalidate();
    }

    /**
     * 0 idle, 1..99 in progress, 100 complete, -1 error. Values above 100 count as complete and
     * other negative values as error.
     */
    public void setProgress(int progress) {
        // Stored even when the state does not change, because onDraw reads it for the arc.
        this.progress = progress;
        int newState;
        if (progress == 0) {
            newState = STATE_IDLE;
        } else if (progress >= 100) {
            newState = STATE_COMPLETE;
        } else if (progress > 0) {
            newState = STATE_PROGRESS;
        } else {
            newState = STATE_ERROR;
        }
        // The look is rebuilt only on a state change, so moving from 10 to 20 just redraws the
        // arc.
        if (newState != state) {
            state = newState;
            applyState();
        }
        invalidate();
    }

    /** Sets the text shown in the idle state; shown at once when the button is idle. */
    public void setIdleText(String text) {
        this.idleText = text;
        if (state == STATE_IDLE) {
            // Outside the idle state the text is only stored, for the next return to idle.
            setText(text);
        }
    }

    private void applyState() {
        switch (state) {
            case STATE_IDLE:
                setBackground(idleBackground);
                setTextColor(idleTextColors);
                setText(idleText);
                break;
            case STATE_PROGRESS:
                setBackground(roundRect(Color.WHITE, COLOR_PROGRESS));
                // The text colour is left as it was; the text is emptied so only the arc shows.
                setText("");
                break;
            case STATE_COMPLETE:
                setBackground(roundRect(COLOR_COMPLETE, COLOR_COMPLETE));
                setTextColor(Color.WHITE);
                setText(COMPLETE_TEXT);
                break;
            default:
                setBackground(roundRect(COLOR_ERROR, COLOR_ERROR));
                setTextColor(Color.WHITE);
                setText(ERROR_TEXT);
                break;
        }
    }

    private Drawable roundRect(int fillColor, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(4 * density);
        d.setColor(fillColor);
        // A 1dp outline, rounded. For example, density 1.5 gives 2px.
        d.setStroke((int) (density + 0.5f), strokeColor);
        return d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state != STATE_PROGRESS) {
            return;
        }
        // The arc sits in a square centred in the button, inset from the shorter side.
        float stroke = arcPaint.getStrokeWidth();
        // Inset by 4dp on each side plus half the stroke on each side, so the stroke is not
        // clipped. For example, a 200x48 button at density 2 has stroke 6 and size 48 - 16 - 6 =
        // 26.
        float size = Math.min(getWidth(), getHeight()) - 8 * density - stroke;
        // A button too small for the arc draws none.
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        RectF oval = new RectF(left, top, left + size, top + size);
        if (indeterminateProgressMode) {
            canvas.drawArc(oval, spinAngle, 90f, false, arcPaint);
            // Turns 8 degrees per frame. Redrawing continues only while the button stays in
            // progress in indeterminate mode, since otherwise onDraw returns before posting.
            spinAngle = (spinAngle + 8f) % 360f;
            postInvalidateOnAnimation();
        } else {
            // Starts at 12 o'clock and sweeps clockwise. For example, progress 25 draws 90
            // degrees.
            canvas.drawArc(oval, -90f, progress * 360f / 100f, false, arcPaint);
        }
    }
}
