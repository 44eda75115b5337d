/*
 * Card at the head of a post's detail list that shows the text, time, reply and like counts, the
 * pictures in a six-column grid, and avatars of the users who liked the post. Tapping the like
 * count sends a ZanSubmitRequest; on success the card changes the QuanModel it holds and calls
 * setInfo again to redraw. Admin users also see a delete control that, after confirmation, sends a
 * DelQuanRequest and finishes the hosting activity. Both requests go through the hosting
 * BaseActivity's api client and do nothing unless the context is one.
 */
package com.zaldetix.xy.quan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.ConfirmPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.FlowLayout;
import com.zaldetix.xy.base.widget.PicModelGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.quan.model.QuanModel;
import com.zaldetix.xy.quan.request.ZanSubmitRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.DelQuanRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

public class QuanDetailCardView extends BaseCardView implements OnClickListener {

	public static final int gap = DensityUtils.dpToPx(5.0F);
	/**
	 * Each avatar of a user who liked the post is a square 24 dp on each side.
	 */
	private static final int avatarSize = DensityUtils.dpToPx(24.0F);
	private static final int strokeWidth = DensityUtils.dpToPx(1.0F);

	private TextView titleView;
	private TextView timeView;
	private TextView zanView;
	private TextView replyView;
	private FlowLayout zanAvatarFlow;
	private PicModelGridView picGrid;
	private View zanContainer;
	private View deleteView;
	private ConfirmPopupWindow loadingDialog;

	private QuanModel quan;

	public QuanDetailCardView(Context context) {
		this(context, null, 0);
	}

	public QuanDetailCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuanDetailCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Rebuilds the avatar row from zanList, clearing old views first so repeated binds do not
	 * stack them; an empty list hides the whole section instead.
	 */
	private void refreshZanAvatars() {
		if (quan != null) {
			if (quan.zanList.size() > 0) {
				zanAvatarFlow.removeAllViews();
				zanContainer.setVisibility(View.VISIBLE);
				for (int i = 0; i < quan.zanList.size(); i++) {
					UserModel userModel = quan.zanList.get(i);
					CircleImageView imageView = new CircleImageView(getContext());
					imageView.setLayoutParams(new ViewGroup.LayoutParams(avatarSize, avatarSize));
					// Each avatar is a new view created on every rebuild, so a list of n users
					// adds n views.
					userModel.loadAvatar(imageView, true);
					zanAvatarFlow.addView(imageView);
				}
			} else {
				zanContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initViews() {
		timeView = findView(R.id.quan_card_time);
		replyView = findView(R.id.quan_card_huifu);
		zanView = findView(R.id.quan_card_zan);
		titleView = findView(R.id.quan_card_title);
		picGrid = findView(R.id.quan_card_pic_root);
		// The picture grid shows six pictures per row.
		picGrid.setColumnCount(6);
		zanContainer = findView(R.id.quan_zan_root);
		zanAvatarFlow = findView(R.id.quan_zan_av_root);
		deleteView = findView(R.id.quan_card_delete);
		deleteView.setOnClickListener(this);
		loadingDialog = new ConfirmPopupWindow(getBaseActivity());
	}

	@Override
	public int getLayoutId() {
		return R.layout.quan_detail_card_view;
	}

	@Override
	public void setInfo(Object info) {
		if (info instanceof QuanModel) {
			quan = (QuanModel) info;
			deleteView.setVisibility(UserManager.getInstance().getUserModel().admin ? View.VISIBLE : View.GONE);
			// Empty content hides the text view, so a post with only pictures shows no blank line.
			if (TextUtils.isEmpty(quan.content)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(quan.content);
			}
			timeView.setText(quan.getTimeText());
			// For example, a replyCount of 3 makes the label read "3回复", and a zanCount of 3 gives
			// "3赞" on the next line.
			replyView.setText(String.format("%s回复", quan.replyCount));
			zanView.setText(String.format("%s赞", quan.zanCount));
			zanView.setOnClickListener(this);
			zanView.setCompoundDrawablesWithIntrinsicBounds(quan.zaned ? R.drawable.icon_zaned : R.drawable.icon_zan,
					0, 0, 0);
			// A null or empty list of thumbnails hides the grid.
			if (quan.picThumbs != null && quan.picThumbs.size() > 0) {
				picGrid.setVisibility(View.VISIBLE);
				picGrid.setPics(quan.getPicModels());
			} else {
				picGrid.setVisibility(View.GONE);
			}
			refreshZanAvatars();
		}
	}

	@Override
	public void onClick(View v) {
		if (!ClickUtils.isFastClick()) {
			if (quan != null && getContext() instanceof BaseActivity) {
				if (v == zanView) {
					ZanSubmitRequest request = new ZanSubmitRequest();
					request.addParam("tid", "" + quan.id);
					((BaseActivity) getContext()).apiClient.send(request, new ApiCallback() {
						@Override
						public void onSuccess(String json, boolean isFromCache) {
							super.onSuccess(json, isFromCache);
							if (errNo == 0) {
								// On success the model is changed locally: with zanCount 4 the
								// label becomes "5赞", the icon switches to the liked one, and the
								// current user's avatar is added at the end.
								quan.zaned = true;
								quan.zanCount++;
								quan.zanList.add(UserManager.getInstance().getUserModel());
								QuanDetailCardView.this.setInfo(quan);
							}
						}
					});
				} else if (deleteView == v) {
					loadingDialog.show();
					loadingDialog.setMessage("确认删除圈子吗？").setCancelText("取消")
							.setConfirmListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									loadingDialog.dismiss();
									DelQuanRequest request = new DelQuanRequest();
									request.addParam("id", "" + quan.id);
									// The activity is captured here so the success handler
									// finishes the same screen that sent the request.
									final BaseActivity activity = (BaseActivity) getContext();
									activity.apiClient.send(request, new ApiCallback() {
										@Override
										public void onSuccess(String json, boolean isFromCache) {
											super.onSuccess(json, isFromCache);
											if (errNo == 0) {
												// Deleting the post closes the whole detail screen
												// instead of removing a row.
												activity.finish();
												ToastHelper.getInstance().setText("删除成功！").show();
											}
										}
									});
								}
							});
				}
			}
		}
	}

	@Override
	protected String getRefreshNoMoreText() {
		return "暂无回复";
	}

	/**
	 * Returns null until setInfo has received a QuanModel.
	 */
	public QuanModel getQuanModel() {
		return quan;
	}
}
