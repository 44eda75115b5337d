/*
 * Shows the signed-in user's profile, with links to the user's own screens. loadUserInfo reads the
 * cached user from UserManager and fills the avatar, name and expert label. For a user with a
 * shop, it also requests the shop status into the status field, which decides where the shop entry
 * leads. It runs when the views are built, when the page becomes visible, on resume while visible,
 * and after a pull-to-refresh has fetched fresh user data. onClick sends each row to its screen,
 * guarded against fast repeated taps.
 */
package com.zaldetix.xy.main.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullScrollView;
import com.zaldetix.xy.msg.ui.MsgListActivity;
import com.zaldetix.xy.push.model.PushMsgModel;
import com.zaldetix.xy.quan.ui.QuanListActivity;
import com.zaldetix.xy.share.YaoqingActivity;
import com.zaldetix.xy.shop.request.StatusCodeRequest;
import com.zaldetix.xy.shop.ui.ShopDetailEditActivity;
import com.zaldetix.xy.shop.ui.ShopInfoCreateActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.ui.ExpertInfoActivity;
import com.zaldetix.xy.user.ui.FavoActivity;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.user.ui.NongChaChaActivity;
import com.zaldetix.xy.user.ui.SettingActivity;
import com.zaldetix.xy.user.ui.SubmitExpertInfoActivity;
import com.zaldetix.xy.user.ui.UserAskReplyActivity;
import com.zaldetix.xy.user.ui.UserCropActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The context is attached at creation, so the fragment holds it before the pager adds it.
     */
    public static MineFragment newInstance(Context context) {
        MineFragment f = new MineFragment();
        f.onAttachContext(context);
        return f;
    }

    private PullScrollView scrollView;
    private CircleImageView avatarView;
    private TextView usernameView;
    private View historyAskView, favoriteView, plantView, settingView, inviteView, msgView, avatarRootView, huodongGuideView, quanView, shopView;
    private View chaView;
    private TextView expertApplyView;
    private View msgCountView;
    private View inviteRedDot;
    /**
     * Stays -1 until the shop status request succeeds; then it takes the server's "status", or 0
     * when absent. 0 means the user has no store; 1 (in review), 2 (approved) and 3 (rejected)
     * are the states of the user's store.
     */
    private int status = -1;

    /**
     * Overwritten by loadUserInfo with UserManager's model, which may be null. onClick tests it
     * for null before choosing the expert screen.
     */
    private UserModel user = new UserModel();

    IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onRefresh() {
            // Fresh user data is fetched first. The callback then redraws the profile from it and
            // stops the refresh spinner.
            UserManager.getInstance().fetchUserInfo(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                    scrollView.setRefreshing(false);
                }
            }, getTaskExecutor());
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onLoadComplete(boolean hasAppend) {
        }
    };

    /**
     * Does nothing when UserManager has no user model. Otherwise it redraws the avatar, name and
     * expert label, and for a user with a shop it also requests the shop status.
     */
    private void loadUserInfo() {
        user = UserManager.getInstance().getUserModel();
        if (user != null) {
            if (UserManager.getInstance().hasShop()) {
                // The request is sent on every call, so returning to the page picks up a store
                // that was created or reviewed in the meantime.
                StatusCodeRequest req = new StatusCodeRequest();
                getBaseActivity().apiClient.send(req, new ApiCallback() {
                    @Override
                    public void onSuccess(String response, boolean cached) {
                        super.onSuccess(response, cached);
                        if (errNo == 0) {
                        }
                    }

                    @Override
                    public void parseData(JSONObject response, boolean cached) throws JSONException {
                        super.parseData(response, cached);
                        // Both values fall back to 0 when the response lacks them. A missing
                        // status therefore reads as "no store", and onClick then offers store
                        // creation.
                        status = response.optInt("status", 0);
                        UserManager.getInstance().setShopId(response.optInt("sid", 0));
                    }
                });
            }

            // When the portrait cannot be shown, the default circular avatar drawable is used.
            ImageLoader.displayImage(avatarView, user.getPortraitUrl(),
                R.drawable.av_default_circle);
            avatarView.setOnClickListener(this);
            usernameView.setText(user.userName);
            // The label switches between viewing the user's own expert info and applying to become
            // an expert.
            if (UserManager.getInstance().getUserModel().hasUserType()) {
                expertApplyView.setText("我的专家信息");
            } else {
                expertApplyView.setText("申请专家");
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mine_fragment;
    }

    @Override
    protected void initViews() {
        BaseTitleBar tb = findView(R.id.title_bar);
        tb.bindActivity(getActivity());
        tb.setTitle(getString(R.string.main_tab_indicator_mine));
        tb.hideSubmitButton();
        tb.hideBackButton();

        scrollView = findView(R.id.pullscroll);
        scrollView.setOnVerticalRefreshListener(refreshListener);
        usernameView = findView(R.id.user_setting_username);
        avatarView = findView(R.id.user_setting_avatar);
        avatarView.setOnClickListener(this);
        historyAskView = findView(R.id.user_setting_history_ask);
        historyAskView.setOnClickListener(this);

        favoriteView = findView(R.id.user_setting_shoucang);
        favoriteView.setOnClickListener(this);

        plantView = findView(R.id.user_setting_plant);
        plantView.setOnClickListener(this);

        settingView = findView(R.id.user_setting_setting);
        settingView.setOnClickListener(this);

        msgView = findView(R.id.user_setting_msg);
        msgCountView = findView(R.id.user_setting_msg_count);
        msgView.setOnClickListener(this);

        inviteView = findView(R.id.user_setting_yaoqing);
        inviteView.setOnClickListener(this);
        inviteRedDot = findView(R.id.user_setting_yaoqing_dot);
        // The red dot stays visible until the KEY_GUIDE_YAOQING_REDICON flag is true. That flag is
        // the same key handed to dismissGuideRedDot when the invite row is tapped.
        inviteRedDot.setVisibility(SharedPrefs.getInstance().getBoolean("KEY_GUIDE_YAOQING_REDICON", false) ? View.GONE : View.VISIBLE);

        quanView = findView(R.id.user_setting_quan);
        quanView.setOnClickListener(this);
        chaView = findView(R.id.user_setting_nongchacha);
        chaView.setOnClickListener(this);

        shopView = findView(R.id.user_setting_shop);
        shopView.setOnClickListener(this);

        avatarRootView = findView(R.id.user_setting_avatar_root);
        avatarRootView.setOnClickListener(this);

        expertApplyView = findView(R.id.found_shenqingzhuanjia);
        expertApplyView.setOnClickListener(this);

        // The profile is filled as soon as the views exist, so the page never shows empty fields
        // while waiting for visibility.
        loadUserInfo();
        checkHuodongGuide();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the page becomes visible, the profile is reloaded and the message badge is
        // checked.
        loadUserInfo();
        loadPushMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from another screen (a store just created, say), the shop status is asked again.
        if (getUserVisibleHint()) {
            loadUserInfo();
        }
    }

    public void checkHuodongGuide() {
        // The condition holds only when the current event id is nonzero and equals the id saved by
        // markHuodongGuide.
        int id = SharedPrefs.getInstance().getInt("KEY_GUIDE_HUODONG_REDICON_ID", 0);
        if (UserManager.getInstance().getEventModel().id != 0 && id == UserManager.getInstance().getEventModel().id) {
        }
    }

    public void markHuodongGuide() {
        // Saves the current event id under the key that checkHuodongGuide compares against.
        SharedPrefs.getInstance().putInt("KEY_GUIDE_HUODONG_REDICON_ID", UserManager.getInstance().getEventModel().id);
    }

    public void loadPushMessage() {
        // Loads the stored push message model off the UI path. The badge is shown only when the
        // model has a message.
        ConfigStore.loadAsync("KEY_PUSH_MSG", new PushMsgModel(), getBaseActivity().apiClient.getHandler(), new ConfigStore.ResultCallback<PushMsgModel>() {
            @Override
            public void onCompleted(PushMsgModel model) {
                msgCountView.setVisibility(model.hasMsg() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils counts as too fast are ignored, so one quick double tap cannot open
        // a screen twice.
        if (!ClickUtils.isFastClick()) {
            // huodongGuideView (the event guide) has no view in mine_fragment, so it stays null.
            if (v == huodongGuideView) {
                markHuodongGuide();
            } else if (v == historyAskView) {
                StatisticsUtils.onEvent("peple_click_answers");
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), UserAskReplyActivity.class);
                startActivity(intent);
            } else if (v == avatarRootView || v == avatarView) {
                StatisticsUtils.onEvent("me_click_avatar");
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), NewUserInfoActivity.class);
                // The profile screen is opened for the current user's id.
                intent.putExtra("BUNDLE_UID", UserManager.getInstance().getUserModel().userId);
                startActivity(intent);
            } else if (v == favoriteView) {
                StatisticsUtils.onEvent("peple_click_favs");
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), FavoActivity.class);
                startActivity(intent);
            } else if (v == plantView) {
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), UserCropActivity.class);
                startActivity(intent);
            } else if (v == msgView) {
                StatisticsUtils.onEvent("peple_click_msg");
                Intent intent = new Intent();
                intent.setClass(getActivity(), MsgListActivity.class);
                startActivity(intent);
            } else if (v == settingView) {
                StatisticsUtils.onEvent("peple_click_set");
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), SettingActivity.class);
                startActivity(intent);
            } else if (v == inviteView) {
                StatisticsUtils.onEvent("peple_click_res");
                // Hides the invite red dot, keyed the same way initViews checks the dot.
                getBaseActivity().dismissGuideRedDot("KEY_GUIDE_YAOQING_REDICON", inviteRedDot);
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), YaoqingActivity.class);
                startActivity(intent);
            } else if (v == quanView) {
                startActivity(new Intent(getBaseActivity(), QuanListActivity.class));
            } else if (v == chaView) {
                startActivity(new Intent(getBaseActivity(), NongChaChaActivity.class));
            } else if (v == shopView) {
                // Without a shop the user is sent to login. With a shop, status picks the target:
                // -1 while the request is pending shows a wait toast, 0 opens store creation, and
                // any other value opens the store editor for the stored shop id.
                if (!UserManager.getInstance().hasShop()) {
                    UserManager.getInstance().startLoginDefault();
                } else if (status < 0) {
                    ToastHelper.getInstance().setText("数据加载中，请稍后~~").show();
                } else if (status == 0) {
                    startActivity(new Intent(getBaseActivity(), ShopInfoCreateActivity.class));
                } else {
                    Intent intent = new Intent(getBaseActivity(), ShopDetailEditActivity.class);
                    intent.putExtra("sid", UserManager.getInstance().getShopId());
                    startActivity(intent);
                }
            } else if (v == expertApplyView) {
                StatisticsUtils.onEvent("peple_click_apply");
                // The same shop check as the shop row comes first. A user with an empty name is
                // then sent to bind a phone. Only then is the expert screen chosen, by whether the
                // user is already an expert.
                if (!UserManager.getInstance().hasShop()) {
                    UserManager.getInstance().startLoginDefault();
                } else if (UserManager.getInstance().isNameEmpty()) {
                    UserManager.getInstance().startBindPhoneDefault();
                } else if (user != null) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseActivity(), user.hasExpert ? ExpertInfoActivity.class : SubmitExpertInfoActivity.class);
                    getBaseActivity().startActivity(intent);
                }
            }
        }
    }

}
