/*
 * Custom view that draws every ExplosionAnimator in its list on each onDraw pass. While an
 * animator runs, its draw call invalidates the view it holds, which keeps new frames coming.
 */
package com.zaldetix.xy.base.explosionfield;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExplosionField extends View {
    private List<ExplosionAnimator> particles = new ArrayList<>();
    private int[] sizes = new int[2];

    public ExplosionField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExplosionField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Both entries of sizes start at the pixel equivalent of 32 dp.
        Arrays.fill(sizes, DensityUtils.dpToPx(32));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ExplosionAnimator particle : particles) {
            particle.draw(canvas);
        }
    }
}
