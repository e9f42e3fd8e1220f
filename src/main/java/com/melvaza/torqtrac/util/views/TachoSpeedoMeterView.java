/*
 * Custom Android view that draws a combined battery gauge and speed dial by handing computed
 * angles and text to Tacho.drawTorquedo on every draw. Callers push the battery percentage, the
 * current and maximum speed in knots, and the unit label through setters, and each setter stores
 * its value and invalidates so onDraw recomputes everything. Speed text is converted from knots
 * into the unit UnitsManager reports at draw time, then split into whole and tenths parts.
 */
package com.melvaza.torqtrac.util.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvaza.torqtrac.units.SpeedUnit;
import com.melvaza.torqtrac.units.UnitsManager;

import java.util.Locale;

public class TachoSpeedoMeterView extends View {

    private String unitText = "";
    private float batteryPercentage;
    private float currentSpeedInKnots;
    private float maxSpeedInKnots;
    private RectF mainRect;

    public TachoSpeedoMeterView(Context context) {
        super(context);
        init();
    }

    public TachoSpeedoMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TachoSpeedoMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mainRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The one rectangle is reused and resized to the full view on each draw, so the drawing
        // follows size changes without allocating.
        mainRect.left = 0;
        mainRect.top = 0;
        mainRect.right = getWidth();
        mainRect.bottom = getHeight();
        // Drawing goes into an offscreen layer over the whole canvas; the restore after the call
        // composites it back and undoes any matrix or clip changes made while drawing.
        canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        Tacho.drawTorquedo(canvas, mainRect, Tacho.ResizingBehavior.AspectFit,
                getBatteryAngle(), getTachoAngle(), getBatteryPercentageText(), getTachoLargeNumberText(), getTachoSmallNumberText(), unitText);
        canvas.restore();
    }

    public void setBatteryPercentage(float batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
        invalidate();
    }

    private float getBatteryAngle() {
        // Gives 103 at 0% and for any negative value, falling by 1.19 per percent to -16 at 100%;
        // 50% gives 43.5.
        float angle = 103f;
        if (batteryPercentage >= 0) {
            angle = 103 - 1.19f * batteryPercentage;
        }
        return angle;
    }

    private String getBatteryPercentageText() {
        String batteryText = "0";
        if (batteryPercentage >= 0) {
            // Truncates rather than rounds, so 87.9 shows "87".
            batteryText = String.valueOf((int) batteryPercentage);
        }
        return batteryText;
    }

    /**
     * Speeds stay in knots here; conversion to the display unit happens only when the text is
     * built.
     */
    public void setSpeedInKnots(float currentSpeedInKnots, float maxSpeedInKnots) {
        this.currentSpeedInKnots = currentSpeedInKnots;
        this.maxSpeedInKnots = maxSpeedInKnots;
        invalidate();
    }

    private float getTachoAngle() {
        // Needle angle is 270 at zero speed and sweeps one full turn across the maximum, e.g. half
        // of max gives 270 - 180 = 90. Without a maximum yet the needle stays at zero.
        return maxSpeedInKnots > 0 ? 270.0f - (currentSpeedInKnots / maxSpeedInKnots) * 360.0f : 270.0f;
    }

    private String getTachoLargeNumberText() {
        // Digits before the decimal point of the same rounding as the small number, so 9.96 shows 10.0
        String tachoLargeNumber = String.format(Locale.US, "%.1f", getCurrentSpeedConvertedToCurrentSpeedUnit());
        return tachoLargeNumber.substring(0, tachoLargeNumber.indexOf("."));
    }

    private String getTachoSmallNumberText() {
        // Digit after the decimal point
        String tachoSmallNumber = String.format(Locale.US, "%.1f", getCurrentSpeedConvertedToCurrentSpeedUnit());
        tachoSmallNumber = tachoSmallNumber.substring(tachoSmallNumber.indexOf(".") + 1, tachoSmallNumber.length());
        return tachoSmallNumber;
    }

    private float getCurrentSpeedConvertedToCurrentSpeedUnit() {
        // The unit is looked up on every draw, so a unit change shows on the next redraw, while
        // the label comes separately from setUnitText.
        UnitsManager unitsManager = UnitsManager.get();
        SpeedUnit speedUnit = unitsManager.getCurrentSpeedUnit();
        return (float) speedUnit.convertFromKnots(currentSpeedInKnots);

    }

    public void setUnitText(String unitText){
        this.unitText = unitText;
        invalidate();
    }
}
