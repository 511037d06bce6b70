package com.bramerel.filebrowser.filemanagers.gui;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a matrix from one value to another, blending each of its nine entries.
 */
public class MatrixTransformAnimation extends Animation {

    private final float[] from = new float[9];
    private final float[] to = new float[9];
    private final float[] values = new float[9];

    /** Both matrices are copied, so later changes to them do not affect the animation. */
    public MatrixTransformAnimation(Matrix fromMatrix, Matrix toMatrix) {
        fromMatrix.getValues(from);
        toMatrix.getValues(to);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        for (int i = 0; i < 9; i++) {
            values[i] = from[i] + (to[i] - from[i]) * interpolatedTime;
        }
        t.getMatrix().setValues(values);
    }
}
