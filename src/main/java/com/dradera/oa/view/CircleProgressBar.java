/*
 * Draws a download progress ring. The constructor reads the colours, stroke width and start angle
 * from XML attributes, setProgress stores a percentage and asks for a redraw, and onDraw paints
 * the full ring, the finished arc and the whole-number percentage from that value.
 */
package com.dradera.oa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dradera.oa.R;

/**
 * 圆形下载进度: a ring in firstColor, the done part as an arc in secondColor starting at
 * betaAngle, and the percentage in the middle.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int firstColor;
    private final int secondColor;
    private final float circleWidth;
    private final int betaAngle;
    private float percent;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        firstColor = a.getColor(R.styleable.CircleProgressBar_firstColor, Color.LTGRAY);
        secondColor = a.getColor(R.styleable.CircleProgressBar_secondColor, Color.BLUE);
        circleWidth = a.getDimension(R.styleable.CircleProgressBar_circleWidth, 10);
        betaAngle = a.getInt(R.styleable.CircleProgressBar_betaAngle, -90);
        // The TypedArray must be recycled once its values have been read.
        a.recycle();
    }

    /**
     * @param percent 0 to 100
     */
    public void setProgress(float percent) {
        // The value is not clamped; it is drawn exactly as given.
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the circle, so subtracting the full width leaves half a stroke
        // of margin; in a 200 by 200 view with width 10, the radius is 90 and the ring spans 85 to
        // 95 from the centre.
        float radius = Math.min(getWidth(), getHeight()) / 2f - circleWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleWidth);
        paint.setColor(firstColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(secondColor);
        // The sweep runs clockwise from betaAngle; 50 percent sweeps 180 degrees, starting from
        // the top with the default of -90.
        canvas.drawArc(oval, betaAngle, percent * 360 / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(getText(), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }

    private String getText() {
        // The cast drops the fraction, so 99.9 shows as 99%.
        return (int) percent + "%";
    }
}
