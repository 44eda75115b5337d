/*
 * Card that shows a user's avatar and name, opens that user's profile when tapped, and renders a
 * follow button whose look depends on the relation code. setInfo binds a UserModel and calls
 * updateFriendButton, which is rerun after a follow request succeeds so the button reflects the
 * new relation. The button appears only when the current user has a shop. A follow tap shows a
 * loading indicator, sends a FollowRequest through the host activity's apiClient, and hides the
 * indicator on both error and success.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.FollowRequest;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

public class UserCardView extends BaseCardView {

    private CircleImageView avatarView;
    private TextView nameView;
    /**
     * Its text, colours, padding, clickability and click listener are all rewritten by
     * updateFriendButton.
     */
    private TextView friendButton;
    /**
     * The bound user; null until setInfo receives a UserModel, which makes updateFriendButton a
     * no-op.
     */
    private UserModel userModel;

    public UserCardView(Context context) {
        super(context);
    }

    public UserCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Relation values outside 0 to 4 match no case, so the button keeps whatever text, style and
     * listener it had from its previous state.
     */
    private void updateFriendButton() {
        if (userModel != null) {
            // Both branches set visibility explicitly, so a button hidden in one call shows again
            // in a later call once the shop check passes.
            if (!UserManager.getInstance().hasShop()) {
                friendButton.setVisibility(View.GONE);
            } else {
                friendButton.setVisibility(View.VISIBLE);
                // relation: 0 not followed, 1/3 can follow, 2 followed, 4 mutual
                switch (userModel.relation) {
                    case 0:
                        friendButton.setText("未关注");
                        friendButton.setTextColor(getResources().getColor(R.color.master_text_color_2));
                        friendButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                        friendButton.setPadding(0, 0, 0, 0);

                        // setOnClickListener in cases 1 and 3 makes the view clickable; turning
                        // that off here keeps taps from reaching a listener attached in one of
                        // those states, such as the one left behind when a follow succeeds.
                        friendButton.setClickable(false);
                        break;
                    case 1:
                        // The current user's own card gets no follow button; ids are compared
                        // against the logged-in model from UserManager.
                        if (userModel.userId == UserManager.getInstance().getUserModel().userId) {
                            friendButton.setVisibility(View.GONE);
                        } else {
                            friendButton.setVisibility(View.VISIBLE);
                            friendButton.setText("关注");
                            friendButton.setTextColor(getResources().getColor(R.color.master_white_color));
                            friendButton.setBackgroundResource(R.drawable.btn_master_black);
                            friendButton.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(4), DensityUtils.dpToPx(10), DensityUtils.dpToPx(4));

                            friendButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FollowRequest request = new FollowRequest();
                                    // The target id goes into the request as a decimal string
                                    // under uid; userModel is read at tap time, so it is the model
                                    // bound when the button is pressed.
                                    request.addParam("uid", userModel.userId + "");
                                    // The loading indicator shown here is dismissed in both
                                    // onError and onSuccess, so it is cleared whatever the
                                    // outcome.
                                    getBaseActivity().showLoading("发送中...");
                                    getBaseActivity().apiClient.send(request, new ApiCallback() {
                                        @Override
                                        public void onError(VolleyError errMsg) {
                                            getBaseActivity().hideLoading();
                                            super.onError(errMsg);
                                        }

                                        @Override
                                        public void onSuccess(String data, boolean loadFromCache) {
                                            super.onSuccess(data, loadFromCache);
                                            // errNo is read only after super.onSuccess has run;
                                            // any nonzero value leaves relation and the button
                                            // unchanged.
                                            if (errNo == 0) {
                                                // Example: relation 1 plus a successful follow
                                                // becomes 2, and the redraw switches to the
                                                // non-clickable followed style.
                                                userModel.relation = 2;
                                                updateFriendButton();
                                            }
                                            getBaseActivity().hideLoading();
                                        }
                                    });
                                }
                            });

                        }
                        break;
                    case 2:
                        friendButton.setText("已关注");
                        friendButton.setTextColor(getResources().getColor(R.color.master_text_color_2));
                        friendButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                        friendButton.setPadding(0, 0, 0, 0);

                        friendButton.setClickable(false);
                        break;
                    case 3:
                        if (userModel.userId == UserManager.getInstance().getUserModel().userId) {
                            friendButton.setVisibility(View.GONE);
                        } else {
                            friendButton.setVisibility(View.VISIBLE);
                            friendButton.setText("关注");
                            friendButton.setTextColor(getResources().getColor(R.color.master_white_color));
                            friendButton.setBackgroundResource(R.drawable.btn_master_black);
                            friendButton.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(4), DensityUtils.dpToPx(10), DensityUtils.dpToPx(4));

                            friendButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FollowRequest request = new FollowRequest();
                                    request.addParam("uid", userModel.userId + "");
                                    getBaseActivity().showLoading("发送中...");
                                    getBaseActivity().apiClient.send(request, new ApiCallback() {
                                        @Override
                                        public void onError(VolleyError errMsg) {
                                            getBaseActivity().hideLoading();
                                            super.onError(errMsg);
                                        }

                                        @Override
                                        public void onSuccess(String data, boolean loadFromCache) {
                                            super.onSuccess(data, loadFromCache);
                                            if (errNo == 0) {
                                                // Relation 3 followed successfully becomes 4, which
                                                // redraws as the mutual label with no tap action.
                                                userModel.relation = 4;
                                                updateFriendButton();
                                            }
                                            getBaseActivity().hideLoading();
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    case 4:
                        friendButton.setText("互相关注");
                        friendButton.setTextColor(getResources().getColor(R.color.master_text_color_2));
                        friendButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                        friendButton.setPadding(0, 0, 0, 0);

                        friendButton.setClickable(false);
                        break;
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // The view ids are looked up once here; the other methods assume these fields are set.
        avatarView = findView(R.id.av);
        nameView = findView(R.id.name);
        friendButton = findView(R.id.button_friend);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_user;
    }

    /**
     * Returns null until setInfo has bound a UserModel.
     */
    public UserModel getUserModel() {
        return userModel;
    }

    @Override
    public void setInfo(Object obj) {
        // Only UserModel instances are bound; any other object leaves the card as it was.
        if (obj instanceof UserModel) {
            userModel = (UserModel) obj;
            userModel.loadAvatar(avatarView, true);
            nameView.setText(userModel.userName);

            // A new listener is attached on every bind; it reads the userModel field when tapped
            // and passes userId as BUNDLE_UID to NewUserInfoActivity.
            innerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flagged by ClickUtils.isFastClick starts nothing.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getContext(), NewUserInfoActivity.class);
                    intent.putExtra("BUNDLE_UID", userModel.userId);
                    getContext().startActivity(intent);
                }
            });
            // The button is drawn last, after the model field it reads has been set.
            updateFriendButton();
        }
    }
}
