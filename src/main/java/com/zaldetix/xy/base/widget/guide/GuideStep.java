/*
 * Guide steps form a doubly linked chain built with append, which returns the new step so calls
 * can be chained. attach walks back to the head, creates a GuideView only on the head, and starts
 * the head after 10 ms. Every step reaches that shared view through its previous links. Completing
 * a step starts the next one, or hides the view after the last.
 */
package com.zaldetix.xy.base.widget.guide;

import android.app.Activity;

public abstract class GuideStep {
    private GuideStep previous;
    private GuideStep next;
    private GuideTarget target;
    private GuideView guideView;

    final private void advance() {
        if (next != null) {
            next.startStep();
        } else {
            getGuideView().hide();
        }
    }

    private GuideView getGuideView() {
        if (previous != null) {
            return previous.getGuideView();
        }
        return guideView;
    }

    final public GuideStep append(GuideStep step) {
        next = step;
        step.previous = this;
        return step;
    }

    protected void startStep() {
        show();
    }

    final public void attach(Activity activity) {
        GuideStep step = this;
        while (step.previous != null) {
            step = step.previous;
        }
        step.guideView = new GuideView(activity);
        final GuideStep finalStep = step;
        getGuideView().getDelegate().postDelayed(new Runnable() {
            @Override
            public void run() {
                finalStep.startStep();
            }
        }, 10);
    }

    public void complete(boolean shown) {
        advance();
    }

    protected abstract GuideTarget createTarget();

    /**
     * createTarget runs once per step, on first use; later calls reuse the cached target.
     */
    final protected GuideTarget getTarget() {
        if (target == null) {
            target = createTarget();
        }
        return target;
    }

    final public void show() {
        getGuideView().showStep(this);
    }
}
