/*
 * List popup of ReadyMoneyModel entries that animates itself in and out and serves as the listener
 * for its own ReadyMoneyListAdapter. onCreateView inflates the layout, keeps the bg and content
 * views for the animations and attaches the adapter. setData then shows the popup and hands the
 * entries to the adapter. The popup answers that items are not enabled, and a selection only
 * dismisses it.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.PopupBase;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.store.expert.model.ReadyMoneyModel;
import com.zaldetix.xy.store.expert.ui.ReadyMoneyListAdapter;

import java.util.ArrayList;

public class ReadyMoneyPopup extends PopupBase implements ReadyMoneyListener {

    private View bgView;
    private View contentView4;
    private RecyclerView recyclerView;
    private ReadyMoneyListAdapter adapter;

    public ReadyMoneyPopup(BaseActivity activity) {
        super(activity);
    }

    /**
     * Content scales from 90% to full size around its centre with an overshoot, while bg fades
     * from 0.6 to full opacity, both over 300 ms. Only the scale animation drives the animating
     * flag.
     */
    @Override
    protected void onShow() {
        contentView.setVisibility(View.VISIBLE);

        ScaleAnimation as = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        as.setInterpolator(new OvershootInterpolator());
        as.setDuration(300);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setAnimating(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                setAnimating(true);
            }


        });

        AlphaAnimation aa = new AlphaAnimation(0.6f, 1f);
        aa.setInterpolator(new OvershootInterpolator());
        aa.setDuration(300);

        bgView.startAnimation(aa);
        contentView4.startAnimation(as);
    }

    /**
     * Both views fade to transparent over 300 ms. The root is set GONE only when the content fade
     * ends, so it stays in place until then, and the animating flag follows that same animation.
     */
    @Override
    protected void onHide() {
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        aa.setInterpolator(new AccelerateInterpolator());
        aa.setDuration(300);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setAnimating(false);
                contentView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                setAnimating(true);
            }


        });

        AlphaAnimation aa2 = new AlphaAnimation(1f, 0f);
        aa2.setInterpolator(new AccelerateInterpolator());
        aa2.setDuration(300);

        bgView.startAnimation(aa2);
        contentView4.startAnimation(aa);
    }

    @Override
    protected void onCreateView(Context context) {
        // Inflated without a parent, so layout params on the layout's root are not applied from
        // any container.
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_ready_money, null);
        bgView = contentView.findViewById(R.id.bg);
        contentView4 = contentView.findViewById(R.id.content);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = contentView.findViewById(R.id.list);
        // The popup passes itself as the adapter's ReadyMoneyListener, so the adapter's enabled
        // query and selections come back to isEnabled and onReadyMoneySelected.
        adapter = new ReadyMoneyListAdapter(context, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onReadyMoneySelected(ReadyMoneyModel readyMoney) {
        dismiss();
    }

    /**
     * Shows the popup before handing the entries to adapter.addAll. The adapter is created only in
     * onCreateView, so that must have run before this call.
     */
    public void setData(ArrayList<ReadyMoneyModel> data) {
        show();
        adapter.addAll(data);
    }

    @Override
    public void onRelease() {

    }
}
