package com.zaldetix.xy.quan.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.PicModelGridView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.quan.request.ZanSubmitRequest;
import com.zaldetix.xy.quan.model.QuanModel;
import com.zaldetix.xy.quan.ui.QuanDetailActivity;
import com.zaldetix.xy.quan.ui.QuanMsgListActivity;
import com.zaldetix.xy.quan.ui.QuanUserListActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;

/**
 * Card for one circle post in a list. setInfo binds a QuanModel, and onClick handles taps on the
 * like text, the new-message strip and the whole card.
 */
public class QuanListCardView extends BaseCardView implements View.OnClickListener {
    private QuanModel quanModel;

    private ImageView topMineImage;
    private CircleImageView avatarView;
    private TextView askerText;
    private TextView timeText;
    private TextView addrText;
    private TextView titleText;
    private PicModelGridView picGridView;

    private TextView huifuText;
    private TextView zanText;

    private View topBodyView;
    private CircleImageView topAvView;
    private TextView topTextView;

    private View topRootView;
    private TextView topMineNameText;
    private ImageView topMineAvView;

    private View bodyRootView;

    public QuanListCardView(Context context) {
        super(context);
    }

    public QuanListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuanListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 设置顶部提示信息，头像和数字
    private void showUnreadNotice(String avUrl, int count) {
        // A count of zero or below hides the strip, so "0条新消息" is never shown.
        if(count <= 0) {
            hideTopBody();
        } else {
            topBodyView.setVisibility(VISIBLE);

            ImageLoader.displayImage(topAvView, avUrl, R.drawable.av_default_circle);
            // %s prints the int as decimal, e.g. 3 gives "3条新消息".
            topTextView.setText(String.format("%s条新消息", count));
        }
    }

    // 隐藏顶部body
    private void hideTopBody() {
        topBodyView.setVisibility(GONE);
    }

    /**
     * Looks up every child view once. setInfo, bindTopUser and hideTopRoot use these fields, so
     * this must run first.
     */
    @Override
    protected void initViews() {
        topMineImage = findView(R.id.quan_card_top_mine_image);
        ImageLoader.displayImage(topMineImage, "http://res.example/android_res/xxhdpi/panel_tianyuquan_2.0.0.png", R.drawable.master_bg_title_bar);

        avatarView = findView(R.id.quan_card_av);

        askerText = findView(R.id.quan_card_asker);
        timeText = findView(R.id.quan_card_time);
        addrText = findView(R.id.quan_card_addr);

        huifuText = findView(R.id.quan_card_huifu);
        zanText = findView(R.id.quan_card_zan);

        titleText = findView(R.id.quan_card_title);
        picGridView = findView(R.id.quan_card_pic_root);
        // Picture thumbnails are laid out six per row.
        picGridView.setColumnCount(6);

        topBodyView = findView(R.id.quan_card_top_body);
        // Only the new-message strip is hooked here. The like text and the whole card get this
        // listener in setInfo.
        topBodyView.setOnClickListener(this);
        topAvView = findView(R.id.quan_card_top_av);
        topTextView = findView(R.id.quan_card_top_text);

        topRootView =  findView(R.id.quan_card_top_root);
        topMineNameText = findView(R.id.quan_card_top_mine_name);
        topMineAvView = findView(R.id.quan_card_top_mine_av);

        bodyRootView = findView(R.id.quan_card_body_root);
    }

    public void hideTopRoot() {
        topRootView.setVisibility(GONE);
    }

    // clickable 是否需要点击事件
    public void bindTopUser(boolean clickable, boolean bindMyself) {
        // Shows the top header with either the signed-in user (bindMyself) or the author of the
        // bound post.
        topRootView.setVisibility(VISIBLE);
        // 拦截顶部区域的点击
        topRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if(bindMyself) {
            // A user without a shop sees "未登录" and a default avatar. When clickable, tapping the
            // avatar opens login instead of the user list.
            if(UserManager.getInstance().hasShop()) {
                final UserModel userModel = UserManager.getInstance().getUserModel();
                userModel.loadAvatar(topMineAvView, false);
                topMineNameText.setText(userModel.userName);

                // With clickable false no listener is set, so one attached by an earlier call
                // stays in place.
                if(clickable) {
                    topMineAvView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), QuanUserListActivity.class);
                            intent.putExtra("BUNDLE_UID", userModel.userId);
                            getContext().startActivity(intent);
                        }
                    });
                }
            } else {
                topMineNameText.setText("未登录");
                topMineAvView.setImageResource(R.drawable.av_default);

                if(clickable) {
                    topMineAvView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserManager.getInstance().startLogin((Bundle) null);
                        }
                    });
                }
            }
        } else if(quanModel != null && quanModel.author != null) {
            // This branch needs a bound post with an author. Called before setInfo, it leaves the
            // header text and avatar unchanged.
            quanModel.author.loadAvatarWithClick(topMineAvView, false, false);
            topMineNameText.setText(quanModel.author.userName);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.quan_list_card_view;
    }

    public QuanModel getQuanModel() {
        return quanModel;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so one tap cannot open two screens or send two likes.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (quanModel == null) {
            return;
        }

        // Requests go through the hosting BaseActivity's apiClient, so taps do nothing in any
        // other context.
        if (!(getContext() instanceof BaseActivity)) {
            return;
        }

        if (v == zanText) {
            ZanSubmitRequest zanRequest = new ZanSubmitRequest();
            // The post id is sent as a string, e.g. id 42 becomes "42".
            zanRequest.addParam("tid", "" + quanModel.id);

            ((BaseActivity)getContext()).apiClient.send(zanRequest, new ApiCallback() {
                @Override
                public void onSuccess(String result, boolean isLocal) {
                    super.onSuccess(result, isLocal);

                    // The count and icon change locally only on errNo 0. setInfo then redraws the
                    // card from the updated model.
                    if (errNo == 0) {
                        quanModel.zaned = true;
                        quanModel.zanCount ++;
                        setInfo(quanModel);
                    }
                }
            });
        } else if (v == topBodyView) {
            Intent intent = new Intent();
            intent.setClass(getContext(), QuanMsgListActivity.class);
            getContext().startActivity(intent);
        } else if (v == innerView) {
            Intent intent = new Intent();
            intent.setClass(getContext(), QuanDetailActivity.class);
            intent.putExtra("BUNDLE_ID", quanModel.id);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object modelInfo) {
        // Objects of any other type are ignored, and the card keeps showing its previous data.
        if (modelInfo instanceof QuanModel) {
            quanModel = (QuanModel) modelInfo;

            // The body is hidden only when there is neither text nor a picture.
            if (TextUtils.isEmpty(quanModel.content) && quanModel.picThumbs.size() == 0) {
                bodyRootView.setVisibility(View.GONE);
            } else {
                bodyRootView.setVisibility(View.VISIBLE);
            }

            if(TextUtils.isEmpty(quanModel.content)) {
                titleText.setVisibility(GONE);
            } else {
                titleText.setVisibility(VISIBLE);
                titleText.setText(quanModel.content);
            }

            // author is used without a null check here and again for the avatar.
            askerText.setText(quanModel.author.userName);
            addrText.setText(quanModel.getAddress());
            addrText.setVisibility(TextUtils.isEmpty(quanModel.getAddress()) ? GONE : VISIBLE);
            timeText.setText(quanModel.getTimeText());

            huifuText.setText(String.format("%s回复", quanModel.replyCount));
            zanText.setText(String.format("%s赞", quanModel.zanCount));
            zanText.setOnClickListener(this);

            zanText.setCompoundDrawablesWithIntrinsicBounds(quanModel.zaned ? R.drawable.icon_zaned : R.drawable.icon_zan, 0, 0, 0);

            quanModel.author.loadAvatar(avatarView, true);

            if (quanModel.picThumbs == null || quanModel.picThumbs.size() <= 0) {
                picGridView.setVisibility(View.GONE);
            } else {
                // 设置图片
                picGridView.setVisibility(View.VISIBLE);
                picGridView.setPics(quanModel.getPicModels());
            }

            // 查看未读消息
            showUnreadNotice(quanModel.coverUrl, quanModel.state);
            // The whole card opens the detail screen for this post's id.
            innerView.setOnClickListener(this);
        }
    }


}
