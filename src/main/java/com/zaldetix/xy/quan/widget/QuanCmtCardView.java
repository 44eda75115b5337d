/*
 * Card for one comment that shows the avatar, author name, time and text, with a delete control
 * visible only to admin users. Deleting asks for confirmation, then sends a DelQuancRequest with
 * the comment id through the hosting BaseActivity's api client. When errNo is 0, it tells the
 * callback and shows a toast.
 */
package com.zaldetix.xy.quan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.ConfirmPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.quan.model.QuanCmtModel;
import com.zaldetix.xy.quan.ui.QuanCmtCallback;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.DelQuancRequest;
import com.zaldetix.xy.utils.ClickUtils;

public class QuanCmtCardView extends BaseCardView implements OnClickListener {

	private CircleImageView avatarView;
	private TextView timeView;
	private TextView askerView;
	private TextView titleView;
	private View deleteView;
	private ConfirmPopupWindow loadingDialog;

	private QuanCmtModel model;
	private QuanCmtCallback callback;

	/**
	 * Cards built through the layout constructors have a null callback, so a deletion still
	 * reaches the server but no listener is told.
	 */
	public QuanCmtCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuanCmtCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuanCmtCardView(Context context, QuanCmtCallback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected void initViews() {
		avatarView = findView(R.id.quan_card_av);
		askerView = findView(R.id.quan_card_asker);
		timeView = findView(R.id.quan_card_time);
		titleView = findView(R.id.quan_card_title);
		deleteView = findView(R.id.quan_card_delete);
		deleteView.setOnClickListener(this);
		// Each card builds its own confirm popup from the hosting activity.
		loadingDialog = new ConfirmPopupWindow(getBaseActivity());
	}

	@Override
	public int getLayoutId() {
		return R.layout.quan_cmt_card_view;
	}

	@Override
	public void setInfo(Object info) {
		// Data of any other type is ignored, and the card keeps its previous content.
		if (info instanceof QuanCmtModel) {
			model = (QuanCmtModel) info;

			titleView.setText(model.content);
			askerView.setText(model.author.userName);
			timeView.setText(model.getTimeText());
			model.author.loadAvatar(avatarView, true);

			// The admin flag is read each time the card is bound, so visibility follows the
			// current user.
			deleteView
					.setVisibility(UserManager.getInstance().getUserModel().admin ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (!ClickUtils.isFastClick()) {
			// Both checks are needed: the card must have bound data, and the request is sent
			// through BaseActivity.apiClient.
			if (model != null && getContext() instanceof BaseActivity) {
				if (deleteView == v) {
					loadingDialog.show();
					loadingDialog.setMessage("确认删除评论吗？").setCancelText("取消")
							.setConfirmListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The popup is dismissed before the request is sent, so the
									// request runs with no dialog on screen.
									loadingDialog.dismiss();
									DelQuancRequest request = new DelQuancRequest();
									request.addParam("id", "" + model.id);
									((BaseActivity) getContext()).apiClient.send(request, new ApiCallback() {
										@Override
										public void onSuccess(String json, boolean isFromCache) {
											super.onSuccess(json, isFromCache);
											// When errNo is non-zero, neither the callback nor the
											// toast runs; everything else is left to the base
											// ApiCallback.
											if (errNo == 0) {
												if (callback != null) {
													callback.onCommentDeleted(model);
												}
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
		return "暂无更多回复";
	}

	/**
	 * Returns null until setInfo has received a QuanCmtModel.
	 */
	public QuanCmtModel getQuanCmtModel() {
		return model;
	}
}
