package com.melvaza.torqtrac.util.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.melvaza.torqtrac.R;

/**
 * Draws the speedometer into a 320 x 320 design square that is fitted into the frame. Angles are
 * in degrees counter-clockwise from 3 o'clock, as TachoSpeedoMeterView computes them: the speed
 * arc runs clockwise from 270 (bottom) to the tacho angle, the battery arc from 103 to the
 * battery angle (-16 at 100 percent).
 */
public class Tacho {

    // Set by TachoTabFragment before its layout is inflated; the colours are read through it.
    public static Context context;

    public enum ResizingBehavior { AspectFit, AspectFill, Stretch, Center }

    private static final RectF DESIGN = new RectF(0, 0, 320, 320);
    private static final float CENTER = 160;
    private static final RectF SPEED_OVAL = new RectF(40, 40, 280, 280);
    private static final RectF BATTERY_OVAL = new RectF(14, 14, 306, 306);
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static void drawTorquedo(Canvas canvas, RectF frame, ResizingBehavior resizing, float batteryAngle, float tachoAngle,
                             String batteryPercent, String largeNumber, String smallNumber, String unit) {
        int orange = ContextCompat.getColor(context, R.color.orange);
        int white = ContextCompat.getColor(context, R.color.white);
        int grey = ContextCompat.getColor(context, R.color.white_50);

        RectF target = resize(frame, resizing);
        canvas.save();
        canvas.translate(target.left, target.top);
        canvas.scale(target.width() / DESIGN.width(), target.height() / DESIGN.height());

        // Canvas angles run clockwise, so each design angle is negated.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(grey);
        canvas.drawArc(BATTERY_OVAL, -103, 119, false, paint);
        paint.setColor(white);
        canvas.drawArc(BATTERY_OVAL, -103, 103 - batteryAngle, false, paint);

        paint.setStrokeWidth(18);
        paint.setColor(grey);
        canvas.drawOval(SPEED_OVAL, paint);
        paint.setShader(new PaintCodeGradient(new int[]{ContextCompat.getColor(context, R.color.orange_line), orange}, null)
                .linearGradient(SPEED_OVAL.left, SPEED_OVAL.bottom, SPEED_OVAL.right, SPEED_OVAL.top));
        canvas.drawArc(SPEED_OVAL, -270, 270 - tachoAngle, false, paint);
        paint.setShader(null);

        // Needle across the speed ring at the tacho angle.
        double radians = Math.toRadians(tachoAngle);
        float cos = (float) Math.cos(radians);
        float sin = (float) -Math.sin(radians);
        paint.setStrokeWidth(5);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(white);
        canvas.drawLine(CENTER + 100 * cos, CENTER + 100 * sin, CENTER + 136 * cos, CENTER + 136 * sin, paint);

        // Speed as large whole number with its decimal digit, the unit below, the charge above.
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(96);
        canvas.drawText(largeNumber, CENTER, 190, paint);
        float smallX = CENTER + paint.measureText(largeNumber) / 2;
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("." + smallNumber, smallX, 190, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(26);
        canvas.drawText(unit, CENTER, 232, paint);
        paint.setColor(orange);
        canvas.drawText(batteryPercent + " %", CENTER, 100, paint);

        canvas.restore();
    }

    /**
     * The design square scaled as the behaviour says and centred in the frame.
     */
    private static RectF resize(RectF frame, ResizingBehavior resizing) {
        float scaleX = frame.width() / DESIGN.width();
        float scaleY = frame.height() / DESIGN.height();
        switch (resizing) {
            case AspectFit:
                scaleX = scaleY = Math.min(scaleX, scaleY);
                break;
            case AspectFill:
                scaleX = scaleY = Math.max(scaleX, scaleY);
                break;
            case Center:
                scaleX = scaleY = 1;
                break;
            default:
                break;
        }
        float halfWidth = DESIGN.width() * scaleX / 2;
        float halfHeight = DESIGN.height() * scaleY / 2;
        return new RectF(frame.centerX() - halfWidth, frame.centerY() - halfHeight, frame.centerX() + halfWidth, frame.centerY() + halfHeight);
    }
}
