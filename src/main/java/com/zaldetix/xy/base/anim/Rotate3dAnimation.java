/*
 * Rotates a view in 3D about one axis, interpolating an angle each frame and applying it through a
 * graphics Camera centred on a pivot point. The constructor reads the angles, axis and pivot from
 * XML, and parseDimension turns each pivot attribute into a unit plus a value. initialize later
 * resolves those into pixel pivots and creates the Camera, so applyTransformation depends on
 * initialize having run first.
 */
package com.zaldetix.xy.base.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zaldetix.xy.R;

/**
 * An animation that rotates the view around the X, Y or Z axis between two specified angles.
 */
public class Rotate3dAnimation extends Animation {
    /**
     * The values that select the axis of rotation of this animation.
     */
    private static final int AXIS_X = 0;
    private static final int AXIS_Y = 1;
    private static final int AXIS_Z = 2;

    private Camera mCamera;

    /**
     * These fields hold the pivot specs as parsed: the type is Animation's ABSOLUTE or one of its
     * RELATIVE_TO_* units, and the value is pixels or a fraction to match.
     */
    private int mXType = ABSOLUTE;
    private int mYType = ABSOLUTE;

    private float mXValue = 0.0f;
    private float mYValue = 0.0f;

    private float mPivotX;
    private float mPivotY;

    private final float mFromDegrees;
    private final float mToDegrees;

    private final int mAxis;

    /**
     * Creates a new 3D rotation from XML attributes: the start and end angles
     * in degrees, the axis of rotation and the pivot point.
     *
     * @param context The application context
     * @param attrs  The attribute set
     */
    public Rotate3dAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.Rotate3dAnimation);

        // Attributes are read by raw index: 1 is the start angle, 2 the end angle and 0 the axis,
        // each defaulting to 0 when absent.
        mFromDegrees = a.getFloat(1, 0.0f);
        mToDegrees = a.getFloat(2, 0.0f);
        mAxis = a.getInt(0, 0);

        Rotate3dAnimation.Dimension xPivot = parseDimension(a.peekValue(3));
        mXType = xPivot.unit;
        mXValue = xPivot.value;

        Rotate3dAnimation.Dimension yPivot = parseDimension(a.peekValue(4));
        mYType = yPivot.unit;
        mYValue = yPivot.value;

        a.recycle();

        applyDefaults();
    }

    private Dimension parseDimension(TypedValue v) {
        Rotate3dAnimation.Dimension dimension = new Rotate3dAnimation.Dimension();
        if (v == null) {
            dimension.unit = ABSOLUTE;
            dimension.value = 0.0f;
        } else if (v.type == TypedValue.TYPE_FRACTION) {
            // A fraction such as 50% becomes RELATIVE_TO_SELF with value 0.5, and 50%p becomes
            // RELATIVE_TO_PARENT; a dimension value like 10dp is none of the handled types and
            // falls through to absolute 0.
            dimension.unit = (v.data & TypedValue.COMPLEX_UNIT_MASK) == TypedValue.COMPLEX_UNIT_FRACTION_PARENT
                    ? Animation.RELATIVE_TO_PARENT : Animation.RELATIVE_TO_SELF;
            dimension.value = TypedValue.complexToFloat(v.data);
        } else if (v.type == TypedValue.TYPE_FLOAT) {
            dimension.unit = Animation.ABSOLUTE;
            dimension.value = v.getFloat();
        } else if (v.type >= TypedValue.TYPE_FIRST_INT && v.type <= TypedValue.TYPE_LAST_INT) {
            dimension.unit = Animation.ABSOLUTE;
            dimension.value = v.data;
        } else {
            dimension.unit = Animation.ABSOLUTE;
            dimension.value = 0;
        }
        return dimension;
    }

    static class Dimension {
        public int unit;
        public float value;
    }

    /**
     * Absolute pivots are usable at once, while relative ones stay unset until initialize knows
     * the sizes.
     */
    private void applyDefaults() {
        if (mXType == ABSOLUTE) mPivotX = mXValue;
        if (mYType == ABSOLUTE) mPivotY = mYValue;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // The angle is linear in interpolated time: from 0 to 90 degrees at 0.5 gives 45.
        float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's rotation from stacking on the previous one; an axis
        // value outside 0 to 2 leaves the camera unrotated.
        mCamera.save();
        switch (mAxis) {
            case AXIS_X:
                mCamera.rotateX(degrees);
                break;
            case AXIS_Y:
                mCamera.rotateY(degrees);
                break;
            case AXIS_Z:
                mCamera.rotateZ(degrees);
                break;
        }
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // Shifting the pivot to the origin before the rotation and back after it makes the view
        // turn about (mPivotX, mPivotY) rather than its top-left corner.
        matrix.preTranslate(-mPivotX, -mPivotY);
        matrix.postTranslate(mPivotX, mPivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
        // resolveSize maps each pivot to pixels, e.g. RELATIVE_TO_SELF 0.5 on a 200 px wide view
        // gives 100.
        mPivotX = resolveSize(mXType, mXValue, width, parentWidth);
        mPivotY = resolveSize(mYType, mYValue, height, parentHeight);
    }
}
