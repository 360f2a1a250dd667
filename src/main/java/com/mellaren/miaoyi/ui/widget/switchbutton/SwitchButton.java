/*
 * Draws a switch in onDraw from the checked state that CompoundButton keeps, using no drawables: a
 * rounded track coloured by state and a white circular thumb at the left or right end. onMeasure
 * gives a default size from dp constants. init makes the view clickable so CompoundButton's click
 * handling toggles the state. setChecked requests a redraw so each toggle repaints.
 */
package com.mellaren.miaoyi.ui.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角底槽加圆形滑块，打开时滑块在右、底槽为绿色，关闭时滑块在左、底槽为灰色。
 * 点击切换状态，状态改变通过CompoundButton.OnCheckedChangeListener通知。
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFDDDDDD;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    /**
     * wrap_content时的默认大小，单位dp
     */
    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;
    /**
     * 滑块与底槽边缘的间距，单位dp
     */
    private static final float THUMB_MARGIN_DP = 2;

    /**
     * Both objects are reused on every draw, so onDraw allocates nothing.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrackRect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 没有按钮样式时CompoundButton默认不可点击
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // 没有按钮Drawable时状态改变不会自动重画
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the default under UNSPECIFIED, the smaller value under AT_MOST and the
        // parent's size under EXACTLY; at density 2 with no padding, the default is 100 by 60 px.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f) + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Nothing is drawn when padding leaves no room.
        if (right <= left || bottom <= top) {
            return;
        }
        float height = bottom - top;
        // A radius of half the height makes the track's ends full semicircles and sets where the
        // thumb's centre goes.
        float radius = height / 2;

        mTrackRect.set(left, top, right, bottom);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

        float margin = THUMB_MARGIN_DP * getResources().getDisplayMetrics().density;
        float thumbRadius = radius - margin;
        // The thumb's centre sits one radius in from the end, inside the end cap: height 60px at
        // density 2 gives radius 30, margin 4 and thumb radius 26.
        float cx = isChecked() ? right - radius : left + radius;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
    }
}
