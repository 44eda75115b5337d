/*
 * Shows one question from a shared pool as a card with the asker's avatar, name and signature, the
 * question text and its crop names in a radio group. Tapping the card opens the question's detail
 * screen, and tapping the order label sends a grab request with the question's qid. On success the
 * card posts a QuestionDeleteEvent for the question and opens the chat screen for it. On failure,
 * when the response carries a qid, it opens the chat for that qid and shows a toast about a
 * service still in progress.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.event.QuestionDeleteEvent;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.request.ArbitraryUrlRequest;
import com.zaldetix.xy.question.ui.QuestionPoolDetailActivity;
import com.zaldetix.xy.question.ui.SpQuestionChatActivity;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPoolCardView extends BaseCardView implements View.OnClickListener {
    private TextView orderText;

    private TextView contentText;

    private CircleImageView avatar;

    private TextView nameNongysText;

    private TextView name1Text;

    private CustomRadioGroup radioGroup;

    /**
     * Bound by setInfo; both click paths and the grab response read it without a null check, so it
     * must be bound before the card is tapped.
     */
    private QuestionModel question;

    public QuestionPoolCardView(Context context) {
        super(context);
    }

    public QuestionPoolCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionPoolCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void requestGrab() {
        ArbitraryUrlRequest request = new ArbitraryUrlRequest("http://api.example/payquestion/submit/grab");
        request.addParam("qid", "" + question.qid);
        getBaseActivity().apiClient.send(request, new ApiCallback() {
            // Filled by parseData and read by onSuccess on failure; it stays 0 when the response
            // has no usable qid.
            int qid;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String data, boolean isFromCache) {
                super.onSuccess(data, isFromCache);
                // The delete event is posted before the chat opens, so lists subscribed to it can
                // drop this question from the pool.
                if (errNo == 0) {
                    EventBus.getDefault().post(new QuestionDeleteEvent(question));
                    Intent intent = new Intent(getContext(), SpQuestionChatActivity.class);
                    intent.putExtra("BUNDLE_QID", question.qid);
                    getContext().startActivity(intent);
                } else {
                    // A positive qid in a failed response names a question the user already holds,
                    // and the chat opens for that one rather than this card's question; with qid 0
                    // the failure passes silently.
                    if (qid > 0) {
                        Intent intent = new Intent(getBaseActivity(), SpQuestionChatActivity.class);
                        intent.putExtra("BUNDLE_QID", qid);
                        getBaseActivity().startActivity(intent);
                        ToastHelper.getInstance().setText("您有尚未完成的服务!").show();
                    }
                }
            }

            @Override
            public void parseData(JSONObject data, boolean isFromcache) throws JSONException {
                super.parseData(data, isFromcache);
                // optInt returns 0 for a missing or non-numeric key, which the qid check in
                // onSuccess treats as no held question.
                qid = data.optInt("qid");
            }
        });
    }

    @Override
    protected void initViews() {
        contentText = findView(R.id.question_pool_content);
        orderText = findView(R.id.question_pool_order_text);
        avatar = findView(R.id.question_pool_av);
        name1Text = findView(R.id.question_pool_name_1);
        nameNongysText = findView(R.id.question_pool_name_nongys_1);
        radioGroup = findView(R.id.question_card_radiogroup);
        orderText.setOnClickListener(this);
        // A tap on the card body opens the detail screen, while a tap on the order label tries to
        // grab the question.
        getInnerView().setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_question_pool;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view == orderText) {
            requestGrab();
        } else if (view == getInnerView()) {
            Intent intent = new Intent(getContext(), QuestionPoolDetailActivity.class);
            intent.putExtra("BUNDLE_QID", question.qid);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object data) {
        if (data instanceof QuestionModel) {
            question = (QuestionModel) data;
            ArrayList<CropItemModel> soluList = question.cropItems;
            // cropItems must be non-null; an empty list hides the radio group entirely.
            if (soluList.size() > 0) {
                radioGroup.setVisibility(View.VISIBLE);
                ArrayList<String> nameList = new ArrayList<>();
                for (int i = 0, size = soluList.size(); i < size; i++) {
                    nameList.add(soluList.get(i).name);
                }
                // Old items are removed first, so binding the same card again does not keep names
                // from an earlier question.
                radioGroup.removeAllItems();
                radioGroup.addItems(nameList);
            } else {
                radioGroup.setVisibility(View.GONE);
            }

            question.asker.loadAvatar(avatar, true);
            name1Text.setText(question.asker.userName);
            // A null or empty signature is replaced by a fixed placeholder text.
            nameNongysText.setText(!TextUtils.isEmpty(question.asker.express) ? question.asker.express : "暂无签名");
            contentText.setText(question.content);
        }
    }
}
