/*
 * Card for one FriendModel entry: avatar, highlighted name, a follow button drawn from the
 * relation code, an optional header and a divider line. setInfo binds the model, wires the body to
 * open the user's profile and calls updateFollowButton, which reruns after a successful
 * FollowRequest to show the new relation. setFirst inflates the header stub on first use and
 * toggles it; setLast hides the divider. onClick serves both the body and the header button.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.FriendModel;
import com.zaldetix.xy.user.request.FollowRequest;
import com.zaldetix.xy.user.ui.MyFriendActivity;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.TimeFormatter;

public class UserPopularCardView extends BaseCardView implements View.OnClickListener {

    private CircleImageView avatar;
    private TextView nameText;
    private TextView actionButton;
    /**
     * Stays null until setFirst(true) first inflates the header; it both receives clicks that open
     * MyFriendActivity and marks that inflation has happened.
     */
    private TextView inflatedButton;
    private View lineView;

    private FriendModel friendModel;

    private View bodyView;

    /**
     * A ViewStub that setFirst inflates at most once.
     */
    private ViewStub headerStub;

    public UserPopularCardView(Context context) {
        // Both shorter constructors delegate to the three-argument one, with a null AttributeSet
        // and zero default style where missing.
        this(context, null, 0);
    }

    public UserPopularCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserPopularCardView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateFollowButton() {
        if (friendModel != null) {
            // The button is made visible at the start of every call so a GONE set for the current
            // user's own entry, or any earlier state, does not persist; the self cases below hide
            // it again.
            actionButton.setVisibility(VISIBLE);
            // relation: 2 followed, 4 mutual, anything else can follow
            switch (friendModel.relation) {
                case 1:
                    // The current user's own entry shows no follow button; uid is compared with
                    // the logged-in user's id from UserManager.
                    if (friendModel.uid == UserManager.getInstance().getUserModel().userId) {
                        actionButton.setVisibility(GONE);
                    } else {
                        actionButton.setText("关注");
                        actionButton.setTextColor(getResources().getColor(R.color.master_white_color));
                        actionButton.setBackgroundResource(R.drawable.btn_master_black);
                        actionButton.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(4), DensityUtils.dpToPx(10), DensityUtils.dpToPx(4));
                        actionButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FollowRequest request = new FollowRequest();
                                // The uid is sent as a decimal string, read from friendModel at
                                // tap time rather than when the listener was attached.
                                request.addParam("uid", friendModel.uid + "");
                                // showLoading here is matched by hideLoading in both onError and
                                // onSuccess, so the indicator is cleared whether the request fails
                                // or succeeds.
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
                                        // errNo is checked after super.onSuccess has run; only 0
                                        // changes the relation. Example: relation 1 becomes 2 and
                                        // the redraw shows the followed label with no tap action.
                                        if (errNo == 0) {
                                            friendModel.relation = 2;
                                            updateFollowButton();
                                        }
                                        getBaseActivity().hideLoading();
                                    }
                                });
                            }
                        });
                    }
                    break;

                case 2:
                    actionButton.setText("已关注");
                    actionButton.setTextColor(getResources().getColor(R.color.master_text_color_hint));
                    actionButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    actionButton.setPadding(0, 0, 0, 0);
                    // setOnClickListener in the follow cases made the button clickable; turning it
                    // off keeps a listener left from an earlier state from firing.
                    actionButton.setClickable(false);
                    break;
                case 3:
                    if (friendModel.uid == UserManager.getInstance().getUserModel().userId) {
                        actionButton.setVisibility(GONE);
                    } else {
                        actionButton.setText("关注");
                        actionButton.setTextColor(getResources().getColor(R.color.master_white_color));
                        actionButton.setBackgroundResource(R.drawable.btn_master_black);
                        actionButton.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(4), DensityUtils.dpToPx(10), DensityUtils.dpToPx(4));

                        actionButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FollowRequest request = new FollowRequest();
                                request.addParam("uid", friendModel.uid + "");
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
                                            // Relation 3 becomes 4 on success, which redraws as
                                            // the mutual label.
                                            friendModel.relation = 4;
                                            updateFollowButton();
                                        }
                                        getBaseActivity().hideLoading();
                                    }
                                });
                            }
                        });
                    }
                    break;
                case 4:
                    actionButton.setText("互相关注");
                    actionButton.setTextColor(getResources().getColor(R.color.master_text_color_hint));
                    actionButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    actionButton.setPadding(0, 0, 0, 0);
                    actionButton.setClickable(false);
                    break;

                default:
                    // Relation 0 and any unlisted code land here and behave exactly like case 1,
                    // ending at relation 2 after a successful follow.
                    if (friendModel.uid == UserManager.getInstance().getUserModel().userId) {
                        actionButton.setVisibility(GONE);
                    } else {
                        actionButton.setText("关注");
                        actionButton.setTextColor(getResources().getColor(R.color.master_white_color));
                        actionButton.setBackgroundResource(R.drawable.btn_master_black);
                        actionButton.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(4), DensityUtils.dpToPx(10), DensityUtils.dpToPx(4));

                        actionButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FollowRequest request = new FollowRequest();
                                request.addParam("uid", friendModel.uid + "");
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
                                            friendModel.relation = 2;
                                            updateFollowButton();

                                        }
                                        getBaseActivity().hideLoading();
                                    }
                                });
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        avatar = findView(R.id.av);
        nameText = findView(R.id.name);
        actionButton = findView(R.id.button);
        lineView = findView(R.id.line);
        // setFirst and setInfo rely on these two lookups.
        headerStub = findView(R.id.headerview);
        bodyView = findView(R.id.bodyview);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_userpopular;
    }


    @Override
    public void onClick(View v) {
        // Taps flagged by ClickUtils.isFastClick are ignored entirely.
        if (!ClickUtils.isFastClick()) {
            if (bodyView == v) {
                // A profile opens only for a bound model with a positive uid, passed as
                // BUNDLE_UID; a uid of 0 or below does nothing.
                if (friendModel != null && friendModel.uid > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), NewUserInfoActivity.class);
                    intent.putExtra("BUNDLE_UID", friendModel.uid);
                    getContext().startActivity(intent);
                }
            } else if (v == inflatedButton) {
                // The header button always leads to MyFriendActivity, with no extras.
                Intent intent = new Intent(getContext(), MyFriendActivity.class);
                getContext().startActivity(intent);
            }
        }

    }

    public void setFirst(boolean first) {
        if (first) {
            // A ViewStub can be inflated only once, so the null check on inflatedButton prevents a
            // second inflate when setFirst(true) is called again.
            if (inflatedButton == null) {
                headerStub.inflate();
                inflatedButton = findView(R.id.button);
                inflatedButton.setOnClickListener(this);
            }
            // After inflation, ViewStub.setVisibility applies to the inflated view, so these calls
            // show or hide the header itself.
            headerStub.setVisibility(VISIBLE);
        } else {
            headerStub.setVisibility(GONE);
        }
    }

    @Override
    public void setInfo(Object obj) {
        // Only FriendModel objects are bound; any other object leaves the card as it was.
        if (obj instanceof FriendModel) {
            friendModel = (FriendModel) obj;
            // The name is passed through TimeFormatter.highlightMarkers before display rather than
            // shown raw.
            nameText.setText(TimeFormatter.highlightMarkers(friendModel.name));
            // The body listener is set on each bind; clicks go to onClick, which reads the current
            // friendModel.
            bodyView.setOnClickListener(this);
            // The default circle avatar drawable id is passed to ImageLoader along with the URL.
            ImageLoader.displayImage(avatar, friendModel.avatarUrl, R.drawable.av_default_circle);
            updateFollowButton();
        }
    }

    public void setLast(boolean last) {
        // The divider line is hidden on the last card and shown on all others.
        lineView.setVisibility(last ? GONE : VISIBLE);
    }
}
