// Stand-in for SpeedView's PointerSpeedometer, which no registry here serves: a small working
// gauge that draws its arc, the pointer at the speed against the max speed, and the speed with
// its unit. It moves at once instead of animating.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class PointerSpeedometer extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundCircleColor = Color.WHITE;
    private int pointerColor = Color.WHITE;
    private int centerCircleColor = Color.WHITE;
    private int markColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private boolean withPointer = true;
    private boolean unitUnderSpeedText;
    private String unit = "";
    private float maxSpeed = 100;
    private float speed;
    private Typeface textTypeface;
    private Typeface speedTextTypeface;

    /**
     * The gauge's own layout attributes, such as its unit or max speed, are not read from attrs
     * here, unlike the library, which takes them from the XML, so only the setters change them.
     */
    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundCircleColor(int color) {
        backgroundCircleColor = color;
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerColor = color;
        invalidate();
    }

    public void setCenterCircleColor(int color) {
        centerCircleColor = color;
        invalidate();
    }

    public void setMarkColor(int color) {
        markColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setWithPointer(boolean withPointer) {
        this.withPointer = withPointer;
        invalidate();
    }

    public void setUnitUnderSpeedText(boolean unitUnderSpeedText) {
        this.unitUnderSpeedText = unitUnderSpeedText;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        textTypeface = typeface;
        invalidate();
    }

    public void setSpeedTextTypeface(Typeface typeface) {
        speedTextTypeface = typeface;
        invalidate();
    }

    /** Moves the pointer to the speed, kept between 0 and the max speed. */
    public void speedTo(float speed) {
        // The lower bound is fixed at 0 in this stub, while the library clamps to its settable min
        // speed.
        this.speed = Math.max(0, Math.min(speed, maxSpeed));
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - size / 20f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundCircleColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // The scale runs clockwise over 270 degrees, from the lower left to the lower right.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 20f);
        paint.setColor(markColor);
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 135, 270, false, paint);

        if (withPointer) {
            double angle = Math.toRadians(135 + 270 * speed / maxSpeed);
            paint.setStrokeWidth(size / 30f);
            paint.setColor(pointerColor);
            canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius * 0.85f, cy + (float) Math.sin(angle) * radius * 0.85f, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerCircleColor);
        canvas.drawCircle(cx, cy, size / 14f, paint);

        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 10f);
        paint.setTypeface(speedTextTypeface);
        String speedText = String.valueOf((int) speed);
        if (unitUnderSpeedText) {
            canvas.drawText(speedText, cx, cy + radius * 0.5f, paint);
            paint.setTypeface(textTypeface);
            canvas.drawText(unit, cx, cy + radius * 0.5f + size / 9f, paint);
        } else {
            canvas.drawText(speedText + " " + unit, cx, cy + radius * 0.5f, paint);
        }
    }
}
