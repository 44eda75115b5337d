/*
 * Scroll task handed to GuideCallback's list scroll. When the list gives it a card, it records the
 * card's header view on the guide step, which later builds its highlight target from that view.
 */
package com.zaldetix.xy.store.expert.ui;

import android.view.View;

import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.store.expert.widget.ProductItemCardView;

class ProductCardGuideCallback extends PullRefreshLayout.ScrollTask<ProductItemCardView>{
    final GuideCallback callback;

    ProductCardGuideCallback(GuideCallback callback, GuideStep step) {
        super(step);
        this.callback = callback;
    }

    @Override
    protected View getItemView(ProductItemCardView item) {
        callback.guideTarget = item.headerView;
        return callback.guideTarget;
    }
}
