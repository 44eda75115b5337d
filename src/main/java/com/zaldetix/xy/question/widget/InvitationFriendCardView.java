/*
 * Shows a user who can be invited, with avatar, name and an add or selected button, as a card in a
 * list. The list of chosen users comes from the caller and is shared by every card built with it.
 * The button toggles this card's model in that list, up to five entries, and the button icon
 * follows the model's isSelected flag. Tapping the avatar or the row opens the user's profile.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.InvitationFriendModel;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.ArrayList;

public class InvitationFriendCardView extends BaseCardView implements View.OnClickListener {
    private CircleImageView avatarView;
    public ImageView buttonView;
    private TextView nameView;
    private View nameRootView;
    private TextView name1View;
    private TextView nicknameView;
    private RelativeLayout friendLayout;

    private InvitationFriendModel friendModel;

    /**
     * Passed in by the caller and changed in place by every card that holds it. Only the
     * constructor that takes it sets it.
     */
    private ArrayList<InvitationFriendModel> selectedFriends;

    public InvitationFriendCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvitationFriendCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InvitationFriendCardView(Context context, ArrayList<InvitationFriendModel> selectedFriends) {
        super(context);
        this.selectedFriends = selectedFriends;
    }

    /**
     * The icon comes from the model's flag, not from the shared list, so both must be kept in step
     * as onClick does.
     */
    private void updateButtonState() {
        if (friendModel != null && friendModel.isSelected) {
            buttonView.setImageResource(R.drawable.ico_ok_friend);
        } else {
            buttonView.setImageResource(R.drawable.ico_add_friend);
        }
    }

    @Override
    protected void initViews() {
        friendLayout = findView(R.id.friend_layout);
        avatarView = findView(R.id.friend_av);
        buttonView = findView(R.id.button);
        nameView = findView(R.id.name);
        nameRootView = findView(R.id.user_card_name_1_root);
        name1View = findView(R.id.user_card_name_1);
        nicknameView = findView(R.id.user_card_name_nongys_1);

        buttonView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // The inner view is registered but its branch in onClick does nothing, so taps there are
        // absorbed.
        innerView.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_friend;
    }

    @Override
    protected String getRefreshLoadingText() {
        // These replace the texts shown while a list refresh is loading and when no more items
        // exist.
        return "加载中...";
    }

    @Override
    protected String getRefreshNoMoreText() {
        return "暂无更多";
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Taps before setInfo has bound a model are ignored.
        if (friendModel == null) return;
        if (v == avatarView || v == friendLayout) {
            Intent intent = new Intent();
            intent.setClass(getContext(), NewUserInfoActivity.class);
            intent.putExtra("BUNDLE_UID", friendModel.uId);
            getContext().startActivity(intent);
        } else if (v == buttonView) {
            // Selecting is allowed only while fewer than 5 users are chosen, but deselecting is
            // always allowed. With 5 chosen, tapping a selected user drops the count to 4, while
            // tapping an unselected user shows the limit message.
            if (selectedFriends.size() < 5 || friendModel.isSelected) {
                friendModel.isSelected = !friendModel.isSelected;
                if (friendModel.isSelected) {
                    // The contains check keeps a model from being added twice if its flag and the
                    // list disagree.
                    if (!selectedFriends.contains(friendModel)) {
                        selectedFriends.add(friendModel);
                    }
                } else {
                    selectedFriends.remove(friendModel);
                }
                updateButtonState();
            } else {
                ToastHelper.getInstance().setText("最多只能邀请5位专家!").show();
            }
        } else if (v == innerView) {
        }
    }

    @Override
    public void setInfo(Object object) {
        if (object instanceof InvitationFriendModel) {
            friendModel = (InvitationFriendModel) object;
            ImageLoader.loadImage(avatarView, friendModel.portraitThumb, R.drawable.av_default_circle);
            // When an expertise text is present, the two-part layout shows the name next to it;
            // otherwise only the single name view is shown. Markers in the name are highlighted in
            // both cases.
            if (!TextUtils.isEmpty(friendModel.express)) {
                nameRootView.setVisibility(VISIBLE);
                nameView.setVisibility(GONE);
                name1View.setText(TimeFormatter.highlightMarkers(friendModel.name));
                nicknameView.setText(friendModel.express);
            } else {
                nameRootView.setVisibility(GONE);
                nameView.setVisibility(VISIBLE);
                nameView.setText(TimeFormatter.highlightMarkers(friendModel.name));
            }
            // The button is refreshed on every bind, so a reused card shows the new model's state.
            updateButtonState();
        }
    }
}
