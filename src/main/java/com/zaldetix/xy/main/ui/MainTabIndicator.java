/*
 * Draws the bottom tab bar for MainActivity's pager and turns taps into page changes: recommend
 * goes to page 0, question to 1, shop to 2 and mine to 3. The shop and mine tabs send users
 * without a shop to login. selectTab repaints all four tabs from a page index. refreshBadges hides
 * the mine and found red icons once stored flags and the push config show nothing new.
 * setViewPager must be called before any tab tap, because onClick drives the pager directly.
 */
package com.zaldetix.xy.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.push.model.PushMsgModel;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

public class MainTabIndicator extends RelativeLayout implements View.OnClickListener {
    public RelativeLayout tabQuestion;
    private RelativeLayout tabShop;
    private ImageView centerButton;
    private RelativeLayout tabRecommend;
    private RelativeLayout tabMine;
    private PDViewPager viewPager;
    private View foundIcon;
    private View mineIcon;


    public MainTabIndicator(Context context) {
        super(context);
        initView(context);
    }

    public MainTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.main_tab_indicator, this);
        tabQuestion = findViewById(R.id.main_tab_indicator_question);
        tabQuestion.setOnClickListener(this);

        tabShop = findViewById(R.id.main_tab_indicator_msg);
        tabShop.setOnClickListener(this);

        centerButton = findViewById(R.id.main_tab_indicator_center);
        centerButton.setOnClickListener(this);

        tabRecommend = findViewById(R.id.main_tab_indicator_recommend);
        tabRecommend.setOnClickListener(this);

        tabMine = findViewById(R.id.main_tab_indicator_mine);
        tabMine.setOnClickListener(this);

        mineIcon = findViewById(R.id.main_tab_indicator_mine_icon);
        foundIcon = findViewById(R.id.main_tab_indicator_found_icon);
    }

    /**
     * Expects each tab layout to hold its icon at child 1 and its label at child 2. Green text
     * marks the selected tab, and #ff999999 grey marks the rest.
     */
    private void updateTab(RelativeLayout view, int image, boolean isGreen, String tabText) {
        ((ImageView) view.getChildAt(1)).setImageResource(image);
        ((TextView) view.getChildAt(2)).setText(tabText);
        if (isGreen) {
            ((TextView) view.getChildAt(2)).setTextColor(getResources().getColor(R.color.master_green_color));
        } else {
            ((TextView) view.getChildAt(2)).setTextColor(Color.parseColor("#ff999999"));
        }
    }

    public void refreshBadges() {
        // getContext must be a BaseActivity, because its apiClient handler receives the config
        // load result.
        ConfigStore.loadAsync("KEY_PUSH_MSG", new PushMsgModel(), ((BaseActivity) getContext()).apiClient.getHandler(), new ConfigStore.ResultCallback<PushMsgModel>() {
            @Override
            public void onCompleted(PushMsgModel configModel) {
                // The mine icon hides only when there is no push message, the invite icon has been
                // seen, and no event is unseen. The found icon hides when quanCount is 0 or less
                // and the article flag is set. Nothing here shows an icon again.
                boolean mineShown = SharedPrefs.getInstance().getBoolean("KEY_GUIDE_MINE_YAOQING_REDICON", false);
                boolean foundShown = SharedPrefs.getInstance().getBoolean("KEY_ARTCILE_COUNT", false);
                if (!configModel.hasMsg() && mineShown && !hasNewActivityRedDot()) {
                    mineIcon.setVisibility(View.GONE);
                }
                if (configModel.quanCount <= 0 && foundShown) {
                    foundIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each of the four tabs is repainted on every call, so exactly one turns green for indices 0
     * to 3. For example, selectTab(2) greens only the shop tab, while an index outside 0 to 3
     * leaves all four grey.
     */
    public void selectTab(int index) {
        if (index == 1) {
            updateTab(tabQuestion, R.drawable.icon_recomend_selected, true, "致富经");
        } else {
            updateTab(tabQuestion, R.drawable.icon_recomend_normal, false, "致富经");
        }

        if (index == 0) {
            updateTab(tabRecommend, R.drawable.icon_question_selected, true, "问答");
        } else {
            updateTab(tabRecommend, R.drawable.icon_question_normal, false, "问答");
        }

        if (index == 2) {
            updateTab(tabShop, R.drawable.icon_shop_selected, true, "商城");
        } else {
            updateTab(tabShop, R.drawable.icon_shop_normal, false, "商城");
        }

        if (index == 3) {
            updateTab(tabMine, R.drawable.icon_mine_selected, true, "我");
        } else {
            updateTab(tabMine, R.drawable.icon_mine_normal, false, "我");
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils counts as too fast are ignored; the center button is not handled
        // here.
        if (!ClickUtils.isFastClick()) {
            if (v == tabQuestion) {
                viewPager.setCurrentItem(1, false);
            } else if (v == tabShop) {
                if (UserManager.getInstance().hasShop()) {
                    viewPager.setCurrentItem(2, false);
                    foundIcon.setVisibility(View.GONE);
                } else {
                    UserManager.getInstance().startLoginDefault();
                }
            } else if (v == tabRecommend) {
                viewPager.setCurrentItem(0, false);
                StatisticsUtils.onEvent("ARTICLETAB");
            } else if (v == tabMine) {
                if (UserManager.getInstance().hasShop()) {
                    // Marks the invite icon seen and stores the current event id, so
                    // hasNewActivityRedDot stays false until a different event id arrives.
                    SharedPrefs.getInstance().putBoolean("KEY_GUIDE_MINE_YAOQING_REDICON", true);
                    SharedPrefs.getInstance().putInt("KEY_GUIDE_MINE_HUODONG_REDICON_ID", UserManager.getInstance().getEventModel().id);
                    mineIcon.setVisibility(View.GONE);
                    viewPager.setCurrentItem(3, false);
                } else {
                    UserManager.getInstance().startLoginDefault();
                }
            }
        }
    }

    public void setViewPager(PDViewPager pager) {
        this.viewPager = pager;
    }

    /**
     * Replaces the listener set in initView, so the center button then skips onClick.
     */
    public void setQuickClick(View.OnClickListener l) {
        centerButton.setOnClickListener(l);
    }

    /**
     * For example, an event id of 7 with stored id 0 returns true. After a mine tap stores 7 it
     * returns false, and an event id of 0 always returns false.
     */
    public boolean hasNewActivityRedDot() {
        int oldId = SharedPrefs.getInstance().getInt("KEY_GUIDE_MINE_HUODONG_REDICON_ID", 0);
        return UserManager.getInstance().getEventModel().id != 0 && oldId != UserManager.getInstance().getEventModel().id;
    }
}
