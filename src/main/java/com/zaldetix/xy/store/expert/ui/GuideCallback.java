/*
 * Guide step that points at the "enter shop" header of a product card. startStep scrolls the
 * fragment's list to position 0 with a ProductCardGuideCallback, which stores a card's header in
 * guideTarget before createTarget wraps it with the prompt.
 */
package com.zaldetix.xy.store.expert.ui;

import android.view.View;

import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.base.widget.guide.GuideTarget;

class GuideCallback extends GuideStep {
    final ProductListCallback callback;
    /**
     * Null until the scroll task's getItemView has run.
     */
    View guideTarget;
    
    GuideCallback(ProductListCallback call) {
        this.callback = call;
    }

    @Override
    protected void startStep() {
        callback.fragment.itemLayout.scrollToPositionWithTask(0, 5.0F, new ProductCardGuideCallback(this, this));
    }

    @Override
    public void complete(boolean normal) {
        super.complete(normal);
        // Only a normal completion sets the flag, so ProductListCallback offers the guide again on
        // its next success.
        if (normal) {
            SharedPrefs.getInstance().putBoolean("KEY_GUIDE_JINDIAN", true);
        }
    }

    @Override
    protected GuideTarget createTarget() {
        return new GuideTarget(
            guideTarget, 
            "点击“进店”在农资店里选购产品"
        );
    }
}
