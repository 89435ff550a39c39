/*
 * Sweeps a bright band across the text by shading the text paint with a horizontal gradient and
 * shifting it each frame. onSizeChanged builds the gradient and matrix once a width is known.
 * onDraw then moves the gradient and asks for another draw after 100 ms, repeating while animating
 * is true.
 */
package com.jalbebex.citilux.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HightLightTextView extends AppCompatTextView {


    public Paint paint;
    public int width = 0;
    public int offset = 0;
    public boolean animating = true;
    public LinearGradient gradient;
    public Matrix matrix;

    public HightLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating && matrix != null) {
            // Each frame moves the band a tenth of the width; for width 200 the offset steps by 20
            // and jumps back to -200 once it passes 400, so the band re-enters from the left.
            offset += width / 10;
            if (offset > width * 2) offset = -width;
            matrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(matrix);
            postInvalidateDelayed(100);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first non-zero width sets up the shader; later size changes keep the original
        // gradient.
        if (width == 0) {
            width = getMeasuredWidth();
            if (width > 0) {
                paint = getPaint();
                // The gradient spans -width to 0, so at offset 0 the bright centre sits half a
                // width left of the text; CLAMP paints the dimmer edge colour beyond both ends.
                gradient = new LinearGradient(-width, 0, 0,
                        0, new int[]{0x55ffffff, 0xffffffff, 0x55ffffff}, new float[]{0, 0.5f,
                        1}, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                matrix = new Matrix();
            }
        }
    }
}
