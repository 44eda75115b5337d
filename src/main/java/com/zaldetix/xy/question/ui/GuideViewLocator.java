/*
 * Scroll task built by FollowGuide.startStep. When it is given the card view, it picks the card's
 * avatar as the guide target and records it on the owning FollowGuide, where createTarget reads
 * it.
 */
package com.zaldetix.xy.question.ui;

import android.view.View;

import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.question.widget.QuestionQualityCardView;

class GuideViewLocator extends PullRefreshLayout.ScrollTask<QuestionQualityCardView>
{
    final FollowGuide owner;

    GuideViewLocator(FollowGuide owner, GuideStep task)
    {
        super(task);
        this.owner = owner;
    }

    @Override
    protected View getItemView(QuestionQualityCardView cardView)
    {
        owner.guideView = cardView.avatar;
        return owner.guideView;
    }
}
