/*
 * Guide step that scrolls the related-questions list to a given position and highlights the view
 * that GuideViewLocator stores in guideView. Completing it, with either value of next, saves a
 * pref, and QuestionRelatedFragment then no longer starts the guide.
 */
package com.zaldetix.xy.question.ui;

import android.view.View;

import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.base.widget.guide.GuideTarget;

class FollowGuide extends GuideStep
{
    final QuestionRelatedFragment fragment;
    final int position;
    View guideView;

    FollowGuide(QuestionRelatedFragment fragment, int position)
    {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    protected void startStep()
    {
        // The locator gets this step both as the owner whose guideView it fills and as the task it
        // runs for.
        fragment.refreshLayout.scrollToPositionWithTask(position, 5.0f, new GuideViewLocator(this, this));
    }

    @Override
    public void complete(boolean next)
    {
        super.complete(next);
        SharedPrefs.getInstance().putBoolean("KEY_GUIDE_MAIN_QUESTION_GUANZHU_CONFIG", true);
    }

    @Override
    protected GuideTarget createTarget()
    {
        // guideView is null here unless GuideViewLocator.getItemView has already run for this
        // step.
        return new GuideTarget(guideView, "您可以点击进入这名网友的个人页面,并关注他.");
    }
}
