/*
 * Draws an animated burst of circular particles onto a canvas, driven by this animator's own
 * animated value. After start() runs, each draw call passes the current animated value to every
 * particle's update and paints the particles that are still visible. It then invalidates the held
 * view, so drawing repeats on the next frame. Each particle moves along a curved path, grows, and
 * fades out near the end of its own time window.
 */
package com.zaldetix.xy.base.explosionfield;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.zaldetix.xy.utils.DensityUtils;

public class ExplosionAnimator extends ValueAnimator {
    private static final Interpolator interpolator = new AccelerateInterpolator(0.6F);
    private static final float minRadius = DensityUtils.dpToPx(5);
    private static final float maxRadius = DensityUtils.dpToPx(20);
    private static final float stepSize = DensityUtils.dpToPx(2);
    private static final float fadeInset = DensityUtils.dpToPx(1);
    static long duration = 1024L;
    private Paint paint;
    private Particle[] particles;
    private Rect bounds;
    private View view;

    /**
     * Returns false once the animator is not started, so a caller can tell a finished explosion
     * apart. While it is started, it draws the particles and also asks for another frame.
     */
    public boolean draw(Canvas canvas) {
        if (isStarted()) {
            for (Particle particle : this.particles) {
                particle.update((Float) getAnimatedValue());
                if (particle.alpha > 0.0F) {
                    paint.setColor(particle.color);
                    // The particle's fade factor scales the colour's own alpha; for example, a
                    // colour alpha of 200 at fade 0.5 paints with alpha 100.
                    paint.setAlpha((int) ((float) Color.alpha(particle.color) * particle.alpha));
                    canvas.drawCircle(particle.x, particle.y, particle.radius, paint);
                }
            }
            view.invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void start() {
        super.start();
        this.view.invalidate(bounds);
    }

    private class Particle {
        float alpha;
        float x;
        float y;
        float radius;
        float endRadius;
        float startX;
        float startY;
        int color;
        float speed;
        float riseSpeed;
        float gravity;
        float startDelay;
        float endDelay;

        public void update(float percentage) {
            float scale = 1.4F;
            float normalizedTime = percentage / scale;
            float progress;
            float normalizedProgress;

            // The animated value is divided by 1.4. A particle is visible only while that scaled
            // time lies between its startDelay and 1 minus its endDelay.
            if (normalizedTime < this.startDelay || normalizedTime > 1.0F - this.endDelay) {
                this.alpha = 0.0F;
                return;
            }

            // Maps the visible window onto 0..1; for example, delays of 0.1 each with percentage
            // 0.7 give normalizedTime 0.5 and progress (0.5 - 0.1) / 0.8 = 0.5.
            progress = (normalizedTime - this.startDelay) / (1.0F - this.startDelay - this.endDelay);
            normalizedProgress = progress * scale;
            // The particle fades out over the last 30% of its lifetime
            float animationProgressThreshold = 0.7F;
            if (progress >= animationProgressThreshold) {
                // For example, progress 0.85 gives alpha 1 - 0.15 / 0.3 = 0.5.
                this.alpha = 1.0F - (progress - animationProgressThreshold) / (1.0F - animationProgressThreshold);
            } else {
                this.alpha = 1.0F;
            }
            float deltaX = this.speed * normalizedProgress;
            this.x = this.startX + deltaX;
            // Vertical position falls with the square of the horizontal travel times gravity,
            // minus a linear rise term, which gives a parabolic path.
            this.y = (float) ((double) this.startY - (double) this.gravity * Math.pow(deltaX, 2.0D)) - deltaX * this.riseSpeed;
            // Radius grows linearly from stepSize toward endRadius. Since normalizedProgress
            // reaches 1.4 at progress 1, the radius ends 40% of the difference past endRadius.
            this.radius = ExplosionAnimator.stepSize + (this.endRadius - ExplosionAnimator.stepSize) * normalizedProgress;
        }
    }
}
