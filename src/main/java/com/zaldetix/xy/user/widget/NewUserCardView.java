/*
 * Renders one card in a refreshable list (a BaseCardView) in one of two modes, chosen by the type
 * of object passed to setInfo. A UserModel is stored and turns on the user-info section. The
 * profile header in that section lives in a ViewStub, which showUserHead inflates once and getData
 * fills from the stored model. A TrendsModel fills the activity row instead: either a question
 * with its reply (itemType 1) or a quan post, each with text plus a single picture or a picture
 * grid. All taps go through one onClick that finds the tapped view by identity and starts the
 * matching activity, while updateFollowButton rebuilds the follow button after each successful
 * follow or unfollow request.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.PicModelGridView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.quan.ui.QuanDetailActivity;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.question.ui.QuestionListActivity;
import com.zaldetix.xy.question.ui.ReplyListOfUserActivity;
import com.zaldetix.xy.question.widget.CustomRadioGroup;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.TrendsModel;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.FollowRequest;
import com.zaldetix.xy.user.request.UnfollowRequest;
import com.zaldetix.xy.user.ui.BlockUserActivity;
import com.zaldetix.xy.user.ui.EditUserInfoActivity;
import com.zaldetix.xy.user.ui.UserListActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.StatisticsUtils;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class NewUserCardView extends BaseCardView implements View.OnClickListener {

	/**
	 * Stays uninflated until showUserHead(true, ...) first runs; a null headAvatar is what marks
	 * the header as not yet inflated.
	 */
	private ViewStub headStub;
	private RelativeLayout userInfoView;

	private LinearLayout nextLayout;
	private View nextLine;
	private CircleImageView cardAvatar;
	private TextView cardTitle;
	private TextView infoTitle;
	private TextView expireText;
	private TextView cardContent;
	private View picRoot;
	private ImageView cardPic;
	private View picMore;
	private TextView addressText;
	private PicModelGridView picGrid;

	/**
	 * Set only by setInfo(TrendsModel); the picture and detail branches of onClick read it, so
	 * they depend on a trends bind having happened.
	 */
	private TrendsModel trendsModel;

	public NewUserCardView(Context context) {
		super(context);
	}

	public NewUserCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewUserCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		// The title, content, picture container and next layout all route their taps to this
		// view's onClick; cardPic gets its listener later, in setInfo.
		headStub = findView(R.id.user_head);
		userInfoView = findView(R.id.userinfo_view);

		nextLayout = findView(R.id.next_layout);
		nextLine = findView(R.id.next_xian);
		cardAvatar = findView(R.id.user_card_av);
		infoTitle = findView(R.id.userinfo_title);
		expireText = findView(R.id.userinfo_expree);
		cardTitle = findView(R.id.user_card_title);
		cardTitle.setOnClickListener(this);
		cardContent = findView(R.id.user_card_content);
		cardContent.setOnClickListener(this);
		picRoot = findView(R.id.user_card_pic_root);
		picRoot.setOnClickListener(this);
		cardPic = findView(R.id.user_card_pic);
		picMore = findView(R.id.user_card_pic_more);
		picGrid = findView(R.id.image_card_pic);
		// Caps the quan picture grid at 6 entries.
		picGrid.setMaxCount(6);
		addressText = findView(R.id.user_card_address);
		nextLayout.setOnClickListener(this);
	}

	/**
	 * These header fields stay null until showUserHead inflates the stub; getData checks
	 * headAvatar alone to decide whether the rest are bound.
	 */
	public CircleImageView headAvatar;
	public TextView nameText;
	private TextView identityText;
	private TextView locationText;
	private TextView introText;
	private NewUserInfoHeaderView infoHeader;
	private TextView editButton;
	private TextView guanzhuNumText;
	private TextView fensNumText;
	private TextView questionNumText;
	private TextView askNumText;
	private View guanzhuLayout;
	private View fensLayout;
	private View questionLayout;
	private View askLayout;
	private View zuiView;
	private View blockView;
	private View block7View;
	private View block30View;
	private View block999View;
	private View blockPhoneView;

	private CustomRadioGroup radioGroup;

	/**
	 * Integer arithmetic multiplies before dividing to keep precision, e.g. a 1080 px wide screen
	 * gives 1080 * 390 / 1125 = 374.
	 */
	private final int cardImageSize = DensityUtils.getScreenWidth() * 390 / 1125;

	/**
	 * When show is true, the first call inflates the stub and binds every header view and
	 * listener, then every call refills the header through getData and makes it visible; hideZui
	 * hides zuiView. getData calls back into this method when the header is missing, but the
	 * inflation here sets headAvatar first, so the nested getData binds directly and the recursion
	 * stops after one round.
	 */
	public void showUserHead(boolean show, boolean hideZui) {
		if (show) {
			// ViewStub removes itself from its parent when inflated, so a second inflate would
			// throw; headAvatar doubles as the inflated-once flag.
			if (headAvatar == null) {
				headStub.inflate();
				headAvatar = findView(R.id.userinfo_headav);
				headAvatar.setOnClickListener(this);
				// Draws the avatar above any overlapping siblings in the header.
				headAvatar.bringToFront();
				nameText = findView(R.id.user_name);
				identityText = findView(R.id.user_identity);
				locationText = findView(R.id.user_address);
				introText = findView(R.id.user_intro);
				guanzhuNumText = findView(R.id.user_guanzhu_num);
				fensNumText = findView(R.id.user_fens_num);
				questionNumText = findView(R.id.user_question_num);
				askNumText = findView(R.id.user_ask_num);
				infoHeader = findView(R.id.user_info_head);
				editButton = findView(R.id.user_info_edit);
				zuiView = findView(R.id.zui_view);

				guanzhuLayout = findView(R.id.guanzhu_layout);
				guanzhuLayout.setOnClickListener(this);

				fensLayout = findView(R.id.fens_layout);
				fensLayout.setOnClickListener(this);

				questionLayout = findView(R.id.question_layout);
				questionLayout.setOnClickListener(this);

				askLayout = findView(R.id.ask_layout);
				askLayout.setOnClickListener(this);

				// blockView is the container that getData shows only to admins; each of the four
				// options inside maps to a block type in onClick.
				blockView = findView(R.id.userinfo_block);
				block7View = findView(R.id.userinfo_block_7);
				block7View.setOnClickListener(this);
				block30View = findView(R.id.userinfo_block_30);
				block30View.setOnClickListener(this);
				block999View = findView(R.id.userinfo_block_999);
				block999View.setOnClickListener(this);
				blockPhoneView = findView(R.id.userinfo_block_phone);
				blockPhoneView.setOnClickListener(this);

				radioGroup = findView(R.id.user_card_radiogroup);

			}
			// The views are filled before the header is made visible, so the header is never shown
			// with stale or empty values from a previous user.
			getData();
			// After inflation, setting a ViewStub's visibility applies to the inflated layout
			// instead of the stub.
			headStub.setVisibility(VISIBLE);
			zuiView.setVisibility(hideZui ? GONE : VISIBLE);
		} else {
			// If the stub was never inflated, this only hides the stub and inflates nothing.
			headStub.setVisibility(GONE);
		}
	}

	/**
	 * Set by setInfo(UserModel); getData does nothing while it is null, and the header branches of
	 * onClick read its userId.
	 */
	private UserModel userModel;

	/**
	 * Copies the stored user into the header views. If the header is not inflated yet, it calls
	 * showUserHead(true, true), which inflates the header and calls back in, so this fallback path
	 * always hides zuiView.
	 */
	public void getData() {
		if (userModel != null) {
			if (headAvatar != null) {
				userModel.loadAvatarWithClick(headAvatar, false, false);
				// A null or empty name shows placeholder text instead.
				nameText.setText(!TextUtils.isEmpty(userModel.userName) ? userModel.userName : "暂无昵称");

				// Sex code 1 and code 2 each pick their own icon on the right of the name; any
				// other value, including 0, falls through to the third icon.
				if (userModel.sex == 1) {
					nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_man, 0);
				} else if (userModel.sex == 2) {
					nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_woman, 0);
				} else {
					nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_baomi, 0);
				}

				identityText.setText(!TextUtils.isEmpty(userModel.character) ? userModel.character : "未填写");
				// userType 1 gets its own identity icon on the left; every other type shares the
				// second one.
				if (userModel.userType == 1) {
					identityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_user_expret, 0, 0, 0);
				} else {
					identityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_combined, 0, 0, 0);
				}
				locationText.setText(userModel.getAddressText());

				// The intro line is hidden when empty, so a user without one leaves no blank row.
				if (!TextUtils.isEmpty(userModel.intro)) {
					introText.setVisibility(View.VISIBLE);
					introText.setText(userModel.intro);
				} else {
					introText.setVisibility(View.GONE);
				}

				// Counts are shown raw by string concatenation, e.g. 12345 shows "12345"; only the
				// delayed fans refresh in onClick goes through TimeFormatter.formatCount.
				guanzhuNumText.setText("" + userModel.followCount);
				fensNumText.setText("" + userModel.fansCount);
				questionNumText.setText("" + userModel.questionCount);
				askNumText.setText("" + userModel.replyCount);

				// Checks the admin flag of the signed-in user from UserManager, not of the user
				// shown on the card.
				blockView.setVisibility(UserManager.getInstance().getUserModel().admin ? View.VISIBLE : View.GONE);

				List<CropItemModel> cropList = userModel.cropList;

				// Both branches set the radio group's visibility, so a card rebound from a user
				// with crops to one without hides the group again.
				if (cropList.size() > 0) {
					radioGroup.setVisibility(View.VISIBLE);
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0, size = cropList.size(); i < size; i++) {
						CropItemModel model = cropList.get(i);
						list.add(model.name);
					}
					// removeAllItems clears the earlier entries, so a rebind does not append crop names
					// twice.
					radioGroup.removeAllItems();
					radioGroup.addItems(list);
				} else {
					radioGroup.setVisibility(View.GONE);
				}
				// Runs last so the button reflects the user just bound.
				updateFollowButton();
			} else {
				showUserHead(true, true);
			}
		}
	}

	/**
	 * Rebuilds the button from scratch and replaces its click listener on every call. If
	 * UserManager.isShopMatch accepts the userId, it opens EditUserInfoActivity; otherwise
	 * isFollowed and fans pick one of three labels. A successful follow or unfollow request marks
	 * the model and calls this method again, so the button flips to the opposite state with the
	 * opposite request.
	 */
	private void updateFollowButton() {
		if (userModel != null) {
			if (UserManager.getInstance().isShopMatch(userModel.userId)) {
				editButton.setText("修改资料");
				editButton.setTextColor(getResources().getColor(R.color.master_green_edit_color));
				editButton.setBackgroundResource(R.drawable.user_edit_info);
				editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				editButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StatisticsUtils.onEvent("peple_click_chg");
						Intent intent = new Intent();
						intent.setClass(getBaseActivity(), EditUserInfoActivity.class);
						getBaseActivity().startActivity(intent);
					}
				});
				// Returns here so none of the follow-state styling below overwrites the edit
				// button.
				return;
			} else {
				// This event fires on every rebuild in this branch (each bind and each state
				// flip), not on a tap.
				StatisticsUtils.onEvent("peple_click_feed");
				if (userModel.isFollowed()) {
					// The followed style is applied first; fans only changes the label and right
					// icon, so mutual and one-way follows share the same colours.
					editButton.setBackgroundResource(R.drawable.user_guan_info);
					editButton.setTextColor(getResources().getColor(R.color.master_white_color));
					if (userModel.fans) {
						editButton.setText("互相关注");
						editButton.setBackgroundResource(R.drawable.user_guan_info);
						editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_guan_follow, 0);
					} else {
						editButton.setText("已关注");
						editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_ok_guanzhu, 0);
					}
					editButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The fast-click guard keeps a double tap from sending two requests.
							if (!ClickUtils.isFastClick()) {
								UnfollowRequest request = new UnfollowRequest();
								request.addParam("uid", "" + userModel.userId);
								// Both onError and onSuccess hide this loading indicator, so it
								// closes on any response.
								getBaseActivity().showLoading("发送中...");
								getBaseActivity().apiClient.send(request, new ApiCallback() {
									@Override
									public void onError(VolleyError error) {
										getBaseActivity().hideLoading();
										super.onError(error);
									}

									@Override
									public void onSuccess(String response, boolean isNetCall) {
										super.onSuccess(response, isNetCall);
										// errNo is read only after super.onSuccess has run; any
										// nonzero value leaves the model and button unchanged, but
										// loading is still hidden.
										if (errNo == 0) {
											userModel.markUnfollowed();
											updateFollowButton();
										}
										getBaseActivity().hideLoading();
									}
								});
							}
						}
					});

				} else {
					// Not-followed state: outline style with no icon, and tapping it sends a
					// FollowRequest.
					editButton.setBackgroundResource(R.drawable.user_guan_info1);
					editButton.setTextColor(getResources().getColor(R.color.master_green_edit_color));
					editButton.setText("关注");
					editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					editButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!ClickUtils.isFastClick()) {
								FollowRequest request = new FollowRequest();
								request.addParam("uid", "" + userModel.userId);
								getBaseActivity().showLoading("发送中...");
								getBaseActivity().apiClient.send(request, new ApiCallback() {

									@Override
									public void onError(VolleyError error) {
										getBaseActivity().hideLoading();
										super.onError(error);
									}

									@Override
									public void onSuccess(String response, boolean isNetCall) {
										super.onSuccess(response, isNetCall);
										if (errNo == 0) {
											// On errNo 0, marking the model followed before the
											// rebuild makes the button switch to the followed
											// state with the unfollow listener.
											userModel.markFollowed();
											updateFollowButton();
										}
										getBaseActivity().hideLoading();
									}
								});
							}
						}
					});
				}
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.cardview_new_user;
	}

	@Override
	protected String getRefreshLoadingText() {
		return "加载中,请稍后...";
	}

	@Override
	protected String getRefreshNoMoreText() {
		return "暂无更多";
	}

	/**
	 * Fast taps are dropped as a whole; otherwise the tapped view is matched by identity.
	 * UserListActivity gets BUNDLE_TYPE 1 for the follow count and 0 for fans,
	 * QuestionListActivity gets 0, and ReplyListOfUserActivity gets 1.
	 */
	@Override
	public void onClick(View v) {
		if (!ClickUtils.isFastClick()) {
			if (v == guanzhuLayout) {
				Intent intent = new Intent();
				intent.setClass(getBaseActivity(), UserListActivity.class);
				intent.putExtra("BUNDLE_TYPE", 1);
				intent.putExtra("BUNDLE_UID", userModel.userId);
				getBaseActivity().startActivity(intent);
			} else if (v == fensLayout) {
				Intent intent = new Intent();
				intent.setClass(getBaseActivity(), UserListActivity.class);
				intent.putExtra("BUNDLE_TYPE", 0);
				intent.putExtra("BUNDLE_UID", userModel.userId);
				getBaseActivity().startActivity(intent);

				// refresh the fans count shortly after the list opens
				getBaseActivity().apiClient.getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						fensNumText.setText(TimeFormatter.formatCount(userModel.fansCount));
					}
				}, 200L);
			} else if (v == questionLayout) {
				Intent intent = new Intent();
				intent.setClass(getBaseActivity(), QuestionListActivity.class);
				intent.putExtra("BUNDLE_UID", userModel.userId);
				intent.putExtra("BUNDLE_TYPE", 0);
				getBaseActivity().startActivity(intent);
			} else if (v == askLayout) {
				Intent intent = new Intent();
				intent.putExtra("BUNDLE_TYPE", 1);
				intent.setClass(getBaseActivity(), ReplyListOfUserActivity.class);
				intent.putExtra("BUNDLE_UID", userModel.userId);
				getBaseActivity().startActivity(intent);
			} else if (v == picRoot || v == cardPic) {
				Intent intent = new Intent();
				intent.setClass(getContext(), AlbumActivity.class);
				intent.putParcelableArrayListExtra("BUNDLE_PICS", trendsModel.question.getPicModels());
				intent.putExtra("BUNDLE_POSITION", 0);
				getBaseActivity().startActivity(intent);
			} else if (v == nextLayout || v == cardTitle || v == cardContent) {
				// itemType 1 opens the question detail by qid; any other itemType opens the quan
				// detail by quan id.
				if (trendsModel.itemType == 1) {
					Intent intent = new Intent();
					intent.putExtra("BUNDLE_QID", trendsModel.question.qid);
					intent.setClass(getContext(), QuestionDetailListActivity.class);
					getBaseActivity().startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getContext(), QuanDetailActivity.class);
					intent.putExtra("BUNDLE_ID", trendsModel.quan.id);
					getBaseActivity().startActivity(intent);
				}
			} else if (v == headAvatar) {
				Intent intent = new Intent();
				intent.setClass(getBaseActivity(), AlbumActivity.class);
				ArrayList<PicModel> list = new ArrayList<PicModel>();
				PicModel picModel = new PicModel();
				picModel.srcLink = userModel.getPortraitUrl();
				picModel.thumbLink = picModel.srcLink;
				list.add(picModel);
				intent.putParcelableArrayListExtra("BUNDLE_PICS", list);
				intent.putExtra("BUNDLE_POSITION", 0);
				getBaseActivity().startActivity(intent);
			} else if (block7View == v || block30View == v || block999View == v	|| blockPhoneView == v) {
				int blockType = 0;
				if (v == block7View) {
					blockType = 7;
				} else if (v == block30View) {
					blockType = 30;
				} else if (v == block999View) {
					blockType = -1;
				} else if (v == blockPhoneView) {
					blockType = -2;
				}
				Intent intent = new Intent();
				intent.setClass(getBaseActivity(), BlockUserActivity.class);
				intent.putExtra("BUNDLE_UID", userModel.userId);
				intent.putExtra("BUNDLE_BLOCK_TYPE", blockType);
				getBaseActivity().startActivity(intent);
			}
		}

	}

	@Override
	public void setInfo(Object info) {
		// A UserModel is only stored here, and the header is filled later by getData or
		// showUserHead. A TrendsModel is bound in full, and any other object type leaves the card
		// unchanged.
		if (info instanceof UserModel) {
			userModel = (UserModel) info;
			userInfoView.setVisibility(View.VISIBLE);
			nextLayout.setVisibility(View.GONE);
			nextLine.setVisibility(View.GONE);
			return;
		} else if (info instanceof TrendsModel) {
			trendsModel = (TrendsModel) info;
			userInfoView.setVisibility(View.GONE);
			nextLayout.setVisibility(View.VISIBLE);
			nextLine.setVisibility(View.VISIBLE);
			// Joins the user name and typeTitle with two spaces.
			infoTitle.setText(trendsModel.user.userName + "  " + trendsModel.typeTitle);
			expireText.setText(!TextUtils.isEmpty(trendsModel.getCreateTimeText()) ? trendsModel.getCreateTimeText() : "暂无时间");
			addressText.setText(!TextUtils.isEmpty(trendsModel.user.area) ? trendsModel.user.area : "暂无地址");

			trendsModel.user.loadAvatarWithClick(cardAvatar, false, false);
			// Question items never use the grid. If the reply has text, the question goes in the
			// title and the reply in the content, with no picture; otherwise only the question
			// shows, with its first picture if it has any.
			if (trendsModel.itemType == 1) {
				picGrid.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(trendsModel.reply.content)) {
					picRoot.setVisibility(View.GONE);
					cardTitle.setVisibility(View.VISIBLE);
					cardContent.setVisibility(View.VISIBLE);
					// LinkMovementMethod makes the clickable spans in the question and reply text
					// respond to taps.
					cardTitle.setMovementMethod(LinkMovementMethod.getInstance());
					cardContent.setMovementMethod(LinkMovementMethod.getInstance());
					cardTitle.setText(trendsModel.question.getContentSpan());
					cardContent.setText(trendsModel.reply.getSpannableContent());
				} else {
					// Each path sets the visibility of cardTitle and cardContent itself, because
					// a recycled card keeps whatever an earlier bind left.
					cardContent.setVisibility(View.GONE);
					// A null or empty picture list hides the picture, and the title is then
					// dropped entirely when the question has no text.
					if (trendsModel.question.pics == null || trendsModel.question.pics.size() <= 0) {
						picRoot.setVisibility(View.GONE);
						if(TextUtils.isEmpty(trendsModel.question.content)){
							cardTitle.setVisibility(View.GONE);
						}else {
							cardTitle.setVisibility(View.VISIBLE);
							cardTitle.setMovementMethod(LinkMovementMethod.getInstance());
							cardTitle.setText(trendsModel.question.getContentSpan());
						}
					} else {
						picRoot.setVisibility(View.VISIBLE);
						cardPic.setOnClickListener(this);
						picRoot.setOnClickListener(this);
						// The "more" marker shows only when there are at least two pictures, e.g.
						// 3 pictures show it and 1 hides it; only the first picture is loaded.
						picMore.setVisibility(trendsModel.question.pics.size() > 1 ? View.VISIBLE : View.GONE);
						ImageLoader.loadImage(cardPic, trendsModel.question.pics.get(0));
						if(TextUtils.isEmpty(trendsModel.question.content)){
							// INVISIBLE rather than GONE keeps the title's space in the layout
							// next to the picture.
							cardTitle.setVisibility(View.INVISIBLE);
						}else {
							cardTitle.setVisibility(View.VISIBLE);
							cardTitle.setMovementMethod(LinkMovementMethod.getInstance());
							cardTitle.setText(trendsModel.question.getContentSpan());
						}
					}
				}
			} else {
				// Quan items hide the content line and the single picture. They replace the user's
				// area set above with the quan's own address, show the grid only when there are
				// thumbnails, and always show the quan text as the title.
				cardContent.setVisibility(View.GONE);
				picRoot.setVisibility(View.GONE);
				addressText.setText(!TextUtils.isEmpty(trendsModel.quan.getAddress()) ? trendsModel.quan.getAddress() : "暂无地址");
				if (trendsModel.quan.picThumbs == null || trendsModel.quan.picThumbs.size() <= 0) {
					picGrid.setVisibility(View.GONE);
				} else {
					picGrid.setVisibility(View.VISIBLE);
					picGrid.setPics(trendsModel.quan.getPicModels());
				}
				cardTitle.setVisibility(View.VISIBLE);
				cardTitle.setText(trendsModel.quan.content);
			}
			return;
		}
	}
}
