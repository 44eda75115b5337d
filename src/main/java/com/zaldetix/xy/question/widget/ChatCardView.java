/*
 * Draws one chat message as either an asker-side or a replier-side bubble, each side having a text
 * block and a picture block with its own avatar. setInfo stores the ChatModel, hides the other
 * side entirely, and shows each block of its own side only when that block has text or pictures.
 * The stored model is what picture taps, long-press copy and setSentTime later read. The timestamp
 * and the top gap are driven separately through setSentTime and setTopSpace, not by setInfo.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.ChatModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.TimeFormatter;

public class ChatCardView extends BaseCardView {

	private View askerPicRoot;
	private CircleImageView askerAvatar;
	private ImageView askerPic;
	private View askerPicMore;
	private View askerContentRoot;
	private CircleImageView askerContentAvatar;
	private TextView askerContent;

	private View replierPicRoot;
	private CircleImageView replierAvatar;
	private ImageView replierPic;
	private View replierPicMore;
	private View replierContentRoot;
	private CircleImageView replierContentAvatar;
	private TextView replierContent;

	private View topSpace;
	private TextView sentTime;
	private ChatModel chatModel;
	/**
	 * Set only by the callback constructor; when it is null, long presses on the text do nothing
	 * here.
	 */
	private ChatEditFlowBar.FlowBarCallback flowBarCallback;

	public ChatCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ChatCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs askerContent and replierContent to be bound already, because the long-press listeners
	 * are attached to them right away.
	 */
	public ChatCardView(Context context, ChatEditFlowBar.FlowBarCallback flowBarCallback) {
		super(context);
		setIChatFlowBarCallBack(flowBarCallback);
	}

	/**
	 * Both long-press handlers read the chatModel field when they fire, so they pass the model
	 * bound at press time rather than at registration.
	 */
	private void setIChatFlowBarCallBack(final ChatEditFlowBar.FlowBarCallback callBack){
		this.flowBarCallback = callBack;
		if (this.flowBarCallback != null){
			if(this.flowBarCallback != null){
				askerContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so it is not also delivered as a
						// click.
						flowBarCallback.onCopy(chatModel);
						return true;
					}
				});
				replierContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						flowBarCallback.onCopy(chatModel);
						return true;
					}
				});
			}
		}
	}

	@Override
	protected void initViews() {
		askerPicRoot = findView(R.id.chat_asker_card_pic_root);
		askerAvatar = findView(R.id.chat_asker_card_pic_av);
		askerPic = findView(R.id.chat_asker_card_pic);
		askerPicMore = findView(R.id.chat_asker_card_pic_more);
		// Opens the album on all of the message's pictures at position 0, which matches the card,
		// since it previews only thumbnail 0.
		askerPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ClickUtils.isFastClick())
					return;
				Intent intent = new Intent();
				intent.setClass(getContext(), AlbumActivity.class);
				intent.putParcelableArrayListExtra("BUNDLE_PICS",
						chatModel.getPicModels());
				intent.putExtra("BUNDLE_POSITION", 0);
				getContext().startActivity(intent);
			}
		});
		askerContentRoot = findView(R.id.chat_asker_card_content_root);
		askerContentAvatar = findView(R.id.chat_asker_card_content_av);
		askerContent = findView(R.id.chat_asker_card_content);

		replierPicRoot = findView(R.id.chat_replier_card_pic_root);
		replierAvatar = findView(R.id.chat_replier_card_pic_av);
		replierPic = findView(R.id.chat_replier_card_pic);
		replierPicMore = findView(R.id.chat_replier_card_pic_more);
		// Same album launch as the asker picture, reading the same bound model.
		replierPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ClickUtils.isFastClick())
					return;
				Intent intent = new Intent();
				intent.setClass(getContext(), AlbumActivity.class);
				intent.putParcelableArrayListExtra("BUNDLE_PICS",
						chatModel.getPicModels());
				intent.putExtra("BUNDLE_POSITION", 0);
				getContext().startActivity(intent);
			}
		});
		replierContentRoot = findView(R.id.chat_replier_card_content_root);
		replierContentAvatar = findView(R.id.chat_replier_card_content_av);
		replierContent = findView(R.id.chat_replier_card_content);
		topSpace = findView(R.id.chat_card_top_space);
		sentTime = findView(R.id.sendtime);
	}

	@Override
	public int getLayoutId() {
		return R.layout.cardview_chat;
	}

	@Override
	public void setInfo(Object model) {

		if (model instanceof ChatModel) {
			this.chatModel = (ChatModel) model;
			// A card type that is neither asker nor replier changes no views and leaves whatever
			// an earlier bind set.
			if (chatModel.getCardType() == ChatModel.CardType.TYPE_CHAT_ASKER) {
				replierContentRoot.setVisibility(View.GONE);
				replierPicRoot.setVisibility(View.GONE);
				// Empty or null linked text hides the text block, so a picture-only message shows
				// just the picture bubble.
				if (TextUtils.isEmpty(chatModel.getLinkedContent())) {
					askerContentRoot.setVisibility(View.GONE);
				} else {
					askerContentRoot.setVisibility(View.VISIBLE);
					askerContent.setText(chatModel.getLinkedContent());
					// LinkMovementMethod makes the links inside the linked content clickable.
					askerContent.setMovementMethod(LinkMovementMethod
							.getInstance());
					chatModel.sender.loadAvatar(askerContentAvatar, true);
				}
				if (chatModel.picThumbs.size() > 0) {
					askerPicRoot.setVisibility(View.VISIBLE);
					ImageLoader.loadImage(askerPic, chatModel.picThumbs
							.get(0));
					chatModel.sender.loadAvatar(askerAvatar, true);
					// The "more" marker shows only when there are two or more pictures; for
					// example, 1 thumbnail hides it and 3 show it.
					askerPicMore
							.setVisibility(chatModel.picThumbs.size() > 1 ? View.VISIBLE
									: View.GONE);
				} else {
					askerPicRoot.setVisibility(View.GONE);
				}
			} else if (chatModel.getCardType() == ChatModel.CardType.TYPE_CHAT_REPLIER) {
				askerContentRoot.setVisibility(View.GONE);
				askerPicRoot.setVisibility(View.GONE);
				if (TextUtils.isEmpty(chatModel.getLinkedContent())) {
					replierContentRoot.setVisibility(View.GONE);
				} else {
					replierContentRoot.setVisibility(View.VISIBLE);
					replierContent.setText(chatModel.getLinkedContent());
					replierContent.setMovementMethod(LinkMovementMethod
							.getInstance());
					chatModel.sender.loadAvatar(replierContentAvatar, true);
				}
				if (chatModel.picThumbs.size() > 0) {
					replierPicRoot.setVisibility(View.VISIBLE);
					ImageLoader.loadImage(replierPic, chatModel.picThumbs
							.get(0));
					chatModel.sender.loadAvatar(replierAvatar, true);
					replierPicMore
							.setVisibility(chatModel.picThumbs.size() > 1 ? View.VISIBLE
									: View.GONE);

				} else {
					replierPicRoot.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The time is shown only when requested and a model is bound; with no model the label stays
	 * hidden even if show is true.
	 */
	public void setSentTime(boolean show) {
		sentTime.setVisibility(show && chatModel != null ? View.VISIBLE
				: View.GONE);
		if (show && chatModel != null) {
			sentTime.setText(TimeFormatter.formatRelativeTime(chatModel.sendTime));
		}
	}

	public void setTopSpace(boolean show) {
		topSpace.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
