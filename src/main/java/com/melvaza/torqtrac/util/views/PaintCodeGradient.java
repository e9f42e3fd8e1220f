/*
 * Holds a color ramp with stop positions and turns it into Android linear or radial shaders. When
 * no positions are given, they are spread evenly from 0 to 1. A two-circle radial gradient is
 * approximated by one circle centered on the smaller circle. The ramp is squeezed into the ring
 * between the two radii, and reversed when the first radius is larger.
 */
package com.melvaza.torqtrac.util.views;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

class PaintCodeGradient {

    public int[] colors;
    public float[] positions;

    public PaintCodeGradient(int[] colors, float[] positions) {
        int num = colors.length;

        if (positions == null) {
            positions = new float[num];
            for (int i = 0; i < num; i++) {
                // Example: three colors give positions 0, 0.5 and 1.
                positions[i] = (float) i / (num - 1);
            }
        }

        this.colors = colors;
        this.positions = positions;
    }

    public RadialGradient radialGradient(float x0, float y0, float r0, float x1, float y1, float r1) {
        float cx, cy;
        if (r0 <= r1) {
            cx = x0;
            cy = y0;
        } else {
            cx = x1;
            cy = y1;
        }

        PaintCodeGradient g = gradientForRadial(r0, r1);
        return new RadialGradient(cx, cy, Math.max(r0, r1), g.colors, g.positions, Shader.TileMode.CLAMP);
    }

    public LinearGradient linearGradient(float x0, float y0, float x1, float y1) {
        return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
    }

    private PaintCodeGradient gradientForRadial(float r0, float r1) {
        float ratio = r0 / r1;

        int num = colors.length;

        int[] rColor;
        float[] rPositions;

        if (r0 > r1) {
            // Reverse the ramp

            rColor = new int[num];
            rPositions = new float[num];

            for (int i = 0; i < num; i++) {
                rColor[i] = this.colors[num - i - 1];
                // Colors are reversed and positions mirrored so the ramp still runs outward from
                // the smaller circle.
                rPositions[i] = 1 - this.positions[num - i - 1];

                ratio = r1 / r0;
            }
        } else {
            rColor = this.colors;
            // The positions are cloned so the scaling below leaves this gradient's own positions
            // untouched; colors are shared because nothing writes to them.
            rPositions = this.positions.clone();
        }

        for (int i = 0; i < num; i++) {
            // Example: r0=20 and r1=80 give ratio 0.25, so stops 0, 0.5 and 1 become 0.25, 0.625
            // and 1; CLAMP fills the inner quarter of the radius with the first color.
            rPositions[i] = rPositions[i] * (1 - ratio) + ratio;
        }

        return new PaintCodeGradient(rColor, rPositions);
    }

}
