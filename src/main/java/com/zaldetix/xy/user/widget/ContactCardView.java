/*
 * Renders one contact as a list card. setInfo binds a FriendModel, fills the name, avatar and
 * first-chat views, and then calls updateButton, which styles the action button from
 * friend.relation. The friend field is state shared by every handler: the button listeners and the
 * card's own onClick all read it when tapped, and a successful follow request changes its relation
 * and re-runs updateButton, so the button switches to its followed look without a rebind. The view
 * fields are only assigned in initViews, so setInfo and setDividerVisible need that to have run
 * first.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.FriendModel;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.FollowRequest;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

public class ContactCardView extends BaseCardView implements View.OnClickListener {
    /**
     * The contact bound by the last setInfo, and null before then. The anonymous listeners read
     * this field at tap time, not at bind time, so a recycled card acts on whichever contact it
     * holds now.
     */
    private FriendModel friend;

    private CircleImageView avatar;
    private TextView nameView;
    private View nameRow;
    /**
     * Shown inside nameRow for any nonzero relation: remarkView gets the contact's name and
     * nongysView gets the nickname.
     */
    private TextView remarkView;
    private TextView nongysView;
    private TextView firstChatView;
    private View dividerView;

    private TextView actionButton;

    public ContactCardView(Context context) {
        this(context, null, 0);
    }

    public ContactCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Styles the action button by relation: 0 invite, 1/3 follow, 2 followed, 4 mutual
    private void updateButton() {
        if (friend != null) {
            // Made visible on every bind because cases 1 and 3 may have hidden it for an earlier
            // contact. With no friend bound, the button keeps its old state.
            actionButton.setVisibility(VISIBLE);
            // A relation outside 0 to 4 matches no case, so the text, style and listener from the
            // previous bind stay in place.
            switch (friend.relation) {
                case 0:
                    actionButton.setText("邀请");
                    actionButton.setTextColor(getResources().getColor(R.color.master_white_color));
                    actionButton.setBackgroundResource(R.drawable.btn_master_green);
                    actionButton.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(5.0F));

                    actionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The logged-in user is read at tap time, so the invite carries the
                            // code of whoever is logged in when the button is pressed.
                            UserModel userModel = UserManager.getInstance().getUserModel();
                            // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to
                            // the contact's phone. The sms_body extra pre-fills the text, with the
                            // app URL and the user's myCode formatted into its two %s slots.
                            Intent intent = new Intent(Intent.ACTION_SENDTO , Uri.parse("smsto:" + friend.phone));
                            intent.putExtra("sms_body", String.format("推荐您点击%s 下载2131165217，" +
                                    "学习农业技术，分享农业知识。填写我的邀请码%s，有10金币奖励", UserManager.getInstance().getAppUrl(), userModel.myCode));
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    // When the card is the logged-in user's own record, the button is hidden and
                    // the method returns before a follow listener is attached.
                    if (friend.uid == UserManager.getInstance().getUserModel().userId) {
                        actionButton.setVisibility(GONE);
                        return;
                    }

                    actionButton.setText("关注");
                    actionButton.setTextColor(getResources().getColor(R.color.master_white_color));
                    actionButton.setBackgroundResource(R.drawable.btn_master_black);
                    actionButton.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(5.0F));

                    actionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FollowRequest followRequest = new FollowRequest();
                            // Concatenating with an empty string sends the numeric uid as its
                            // decimal text, so uid 42 becomes "42".
                            followRequest.addParam("uid", friend.uid + "");
                            // Both onError and onSuccess below call hideLoading, so every send
                            // that reaches a callback clears this indicator.
                            getBaseActivity().showLoading("发送中...");
                            getBaseActivity().apiClient.send(followRequest, new ApiCallback() {
                                @Override
                                public void onError(VolleyError error) {
                                    getBaseActivity().hideLoading();
                                    super.onError(error);
                                }
                                @Override
                                public void onSuccess(String rawResponse, boolean fromCache) {
                                    super.onSuccess(rawResponse, fromCache);
                                    // super.onSuccess runs before errNo is read. Only errNo 0
                                    // moves relation 1 to 2 and redraws the button in place. Any
                                    // other value leaves the follow button as it was.
                                    if (this.errNo == 0) {
                                        friend.relation = 2;
                                        updateButton();
                                    }
                                    getBaseActivity().hideLoading();
                                }
                            });
                        }
                    });
                    break;
                case 2:
                    actionButton.setText("已关注");
                    actionButton.setTextColor(getResources().getColor(R.color.master_text_color_hint));
                    actionButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    actionButton.setPadding(0, 0, 0, 0);
                    // The followed label is made non-clickable. A later bind to relation 0, 1 or 3
                    // makes it clickable again, because setOnClickListener marks a view clickable.
                    actionButton.setClickable(false);
                    break;
                case 3:
                    if (friend.uid == UserManager.getInstance().getUserModel().userId) {
                        actionButton.setVisibility(GONE);
                        return;
                    }

                    actionButton.setText("关注");
                    actionButton.setTextColor(getResources().getColor(R.color.master_white_color));
                    actionButton.setBackgroundResource(R.drawable.btn_master_black);
                    actionButton.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(5.0F));

                    actionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FollowRequest followRequest = new FollowRequest();
                            followRequest.addParam("uid", friend.uid + "");
                            getBaseActivity().showLoading("发送中...");
                            getBaseActivity().apiClient.send(followRequest, new ApiCallback() {
                                @Override
                                public void onError(VolleyError error) {
                                    getBaseActivity().hideLoading();
                                    super.onError(error);
                                }
                                @Override
                                public void onSuccess(String rawResponse, boolean fromCache) {
                                    super.onSuccess(rawResponse, fromCache);
                                    if (this.errNo == 0) {
                                        // Same follow flow as relation 1, except that success sets
                                        // relation 4, so the button then shows the mutual-follow
                                        // label.
                                        friend.relation = 4;
                                        updateButton();
                                    }
                                    getBaseActivity().hideLoading();
                                }
                            });
                        }
                    });
                    break;
                case 4:
                    actionButton.setText("互相关注");
                    actionButton.setTextColor(getResources().getColor(R.color.master_text_color_hint));
                    actionButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    actionButton.setPadding(0, 0, 0, 0);
                    actionButton.setClickable(false);
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        // These ids do not mirror the field names (user_card_name_1 holds the remark,
        // user_card_name_1_root is nameRow), so keep this mapping in step with the layout.
        avatar = findView(R.id.av);
        nameView = findView(R.id.name);
        firstChatView = findView(R.id.user_card_firstchat);
        dividerView = findView(R.id.user_card_line);
        remarkView = findView(R.id.user_card_name_1);
        nongysView = findView(R.id.user_card_name_nongys_1);
        nameRow = findView(R.id.user_card_name_1_root);

        actionButton = findView(R.id.button);
    }

    public void setDividerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden divider gives up its space.
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_contact;
    }

    @Override
    public void onClick(View view) {
        // When isFastClick reports true, the tap is dropped before any other check, which keeps a
        // quick double tap from opening two profile screens.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Only a tap on the card body opens a profile, and only for a bound friend with a positive
        // uid. A uid of 0 or below opens nothing.
        if (view == innerView && friend != null && friend.uid > 0) {
            Intent intent = new Intent();
            intent.setClass(getContext(), NewUserInfoActivity.class);
            intent.putExtra("BUNDLE_UID", friend.uid);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object object) {
        // Objects of any other type are ignored, so the card keeps showing its previous contact.
        if (object instanceof FriendModel) {
            friend = (FriendModel) object;
            // Relation 0 shows the single name line. Any other relation shows nameRow instead.
            // Each branch clears the views the other branch fills, so text from a recycled card's
            // previous contact does not linger.
            if (friend.relation == 0) {
                nameView.setVisibility(VISIBLE);
                nameView.setText(friend.name);
                nameRow.setVisibility(GONE);
                remarkView.setText("");
                nongysView.setText("");
            } else {
                nameView.setVisibility(GONE);
                nameView.setText("");
                nameRow.setVisibility(VISIBLE);
                remarkView.setText(friend.name);
                nongysView.setText(String.format("2131165217:%s", friend.nickname));
            }
            innerView.setOnClickListener(this);

            ImageLoader.loadImage(avatar, friend.avatarUrl, R.drawable.av_default_circle);
            // Visibility follows showFirstChat, but the text is set in both cases.
            firstChatView.setVisibility(friend.showFirstChat ? VISIBLE : GONE);
            firstChatView.setText(friend.firstChatText);

            // Runs last, after friend is assigned, because updateButton and the listeners it
            // installs read that field.
            updateButton();
        }
    }
}
