/*
 * Renders one comment or disapproval entry with avatar, name, text, time and a picture preview,
 * and lets the viewer reply to it, delete it or open its pictures. The mode comes from the hosting
 * CommentListActivity's title, which decides both the delete endpoint and the title passed to the
 * reply screen. Deleting sends the entry id. On success it posts a CommentListEvent and, for
 * disapprovals, also a CountHolder with the counts returned in the response.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.dialog.CallPopupWindow;
import com.zaldetix.xy.base.dialog.ConfirmPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.BaseRelativeLayout;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.event.CommentListEvent;
import com.zaldetix.xy.question.event.CountHolder;
import com.zaldetix.xy.question.model.CommentModel;
import com.zaldetix.xy.question.request.CustomUrlRequest;
import com.zaldetix.xy.question.ui.CommentListActivity;
import com.zaldetix.xy.question.ui.SubmitCommentActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentCardView extends BaseCardView implements View.OnClickListener {

	private CircleImageView avatar;
	private TextView nameText;
	private TextView contentText;
	private BaseRelativeLayout picRoot;
	private ImageView pic;
	private View picMore;
	private TextView timeText;
	public CommentModel model;
	private ConfirmPopupWindow loadingDialog;
	private CallPopupWindow actionMenu;

	/**
	 * These three counts are filled from the delete response in parseData and read back in
	 * onSuccess to build the CountHolder.
	 */
	private int hasZan;
	private int disapprovalCount;
	private int zanCount;

	/**
	 * The listener is set again after show on each call; confirming in the menu runs getDelete and
	 * then closes the menu.
	 */
	private void showDeleteMenu() {
		actionMenu.show();
		actionMenu.setPhoneClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDelete();
				actionMenu.dismiss();
			}
		});
	}

	private boolean getOnComment() {
		// Casts the hosting activity, so this card works only inside CommentListActivity.
		return ((CommentListActivity) getBaseActivity()).title.equals(CommentListActivity.TYPE_COMMENT);
	}

	public CommentCardView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		avatar = findView(R.id.av);
		nameText = findView(R.id.name);
		contentText = findView(R.id.content);
		timeText = findView(R.id.time);
		picRoot = findView(R.id.pic_root);
		picMore = picRoot.findViewById(R.id.pic_more);
		pic = picRoot.findViewById(R.id.pic);
		// Casts the context to BaseActivity, so the card must be created with an activity context.
		loadingDialog = new ConfirmPopupWindow((BaseActivity) getContext());
		actionMenu = new CallPopupWindow(getBaseActivity(), "", "删除", "");
		pic.setOnClickListener(this);
	}

	public void getDelete() {
		getBaseActivity().showLoading("删除中...");
		CustomUrlRequest deleteCommentRequest;
		// Comments and disapprovals use separate delete endpoints; both take the entry id as cid.
		if (getOnComment()) {
			deleteCommentRequest = new CustomUrlRequest("http://app.example/question/submit/delcomment");
		} else {
			deleteCommentRequest = new CustomUrlRequest("http://app.example/question/submit/deldisagree");
		}
		deleteCommentRequest.addParam("cid", "" + model.id);

		((BaseActivity) getContext()).apiClient.send(deleteCommentRequest, new ApiCallback() {
			@Override
			public void onError(VolleyError err) {
				super.onError(err);
				getBaseActivity().hideLoading();
			}

			@Override
			public void onSuccess(String json, boolean fromCache) {
				super.onSuccess(json, fromCache);
				// errNo is read from the base callback, and the events are posted only when it is
				// 0. The loading overlay is hidden whatever the result.
				if (errNo == 0) {
					EventBus.getDefault().post(new CommentListEvent(model));
					// Only disapproval deletions post a CountHolder, carrying the host's
					// questionId and replyId along with the three counts parsed from this
					// response.
					if (!getOnComment()) {
						int questionId = ((CommentListActivity) getBaseActivity()).questionId;
						int replyId = ((CommentListActivity) getBaseActivity()).replyId;
						EventBus.getDefault().post(new CountHolder(questionId, replyId, zanCount, disapprovalCount, hasZan));
					}
				}
				getBaseActivity().hideLoading();
			}

			@Override
			public void parseData(JSONObject json, boolean fromLocalCache) throws JSONException {
				super.parseData(json, fromLocalCache);
				// optInt yields 0 for a missing key, so any absent count is reported as 0.
				hasZan = json.optInt("haszan");
				disapprovalCount = json.optInt("hasdisapproval");
				zanCount = json.optInt("zancount");
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.cardview_comment;
	}

	public TextView getNameTextView() {
		return nameText;
	}

	@Override
	public void onClick(View v) {
		if (!ClickUtils.isFastClick() && model != null) {
			// On a tap on the card itself: if UserManager reports no shop, login starts; on the
			// user's own entry the delete menu opens; otherwise the reply screen opens, addressed
			// to this entry's author.
			if (getInnerView() == v) {
				if (!UserManager.getInstance().hasShop()) {
					UserManager.getInstance().startLoginDefault();
				} else if (UserManager.getInstance().isShopMatch(model.user.userId)) {
					showDeleteMenu();
				} else {
					Intent intent = new Intent(getContext(), SubmitCommentActivity.class);
					intent.putExtra("BUNDLE_RID", model.replyId);
					intent.putExtra("BUNDLE_TOUID", model.user.userId);
					intent.putExtra("BUNDLE_USERNAME", model.user.userName);
					intent.putExtra("BUNDLE_PID", model.id);
					// The reply screen receives the same mode title, so a reply made from the
					// disapproval list carries the disapproval title.
					intent.putExtra("BUNDLE_TITLE", getOnComment() ? CommentListActivity.TYPE_COMMENT : CommentListActivity.TYPE_DISAPPROVAL);
					getContext().startActivity(intent);
				}
			} else if (pic == v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), AlbumActivity.class);
				intent.putParcelableArrayListExtra("BUNDLE_PICS",
						model.getPicModels());
				intent.putExtra("BUNDLE_POSITION", 0);
				getContext().startActivity(intent);
			}
		}
	}

	@Override
	public void setInfo(Object data) {
		if (data instanceof CommentModel) {
			this.model = (CommentModel) data;
			model.user.loadAvatar(avatar, true);
			nameText.setText(model.user.userName);
			SpannableStringBuilder content = model.getSpannedContent();
			// Empty content hides the text view and clears it, so a reused card cannot show the
			// previous entry's text.
			if (content.length() > 0) {
				contentText.setVisibility(View.VISIBLE);
				contentText.setText(content);
			} else {
				contentText.setVisibility(View.GONE);
				contentText.setText("");
			}

			timeText.setText(model.time);
			if (model.picThumbs.size() > 0) {
				picRoot.setVisibility(View.VISIBLE);
				picMore.setVisibility(model.picThumbs.size() > 1 ? View.VISIBLE
						: View.GONE);
				ImageLoader.loadImage(pic, model.picThumbs.get(0));

			} else {
				picRoot.setVisibility(View.GONE);
			}

			// The card's own click listener is attached on each bind rather than in initViews, so
			// taps are routed here only after a CommentModel has been set.
			getInnerView().setOnClickListener(this);
		}
	}

}
