/*
 * Lets the user rate the expert for one question and optionally attach coins. The question id
 * comes from the launch extras. loadRating fetches the expert's profile and any earlier rating and
 * fills the header, while the big star bar and the coin radio group feed the stars and coins
 * fields that submitEvaluation sends. The activity-level rated flag is set while parsing that
 * fetch, and it decides whether the submit button may appear, both in the fetch result and in the
 * radio callback. A successful submit closes the screen, and the push flow bar for the same
 * question is hidden while this screen is in the foreground.
 */
package com.zaldetix.xy.question.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.question.request.OtherUrlRequest;
import com.zaldetix.xy.question.widget.CustomRadioGroup;
import com.zaldetix.xy.question.widget.CustomRatingbar;
import com.zaldetix.xy.utils.ClickUtils;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener, CustomRadioGroup.OnCheckedChangedListener, CustomRatingbar.OnRatingBarChangeListener {

    private TextView contentText;//评价内容
    private TextView numText;// 98.75%
    private TextView thumbsUpText; //点赞数
    /**
     * Index of the radio currently styled as selected; it starts at 0, so the first check of any
     * other index restyles button 0 back to the unselected look.
     */
    private int selectedIndex = 0;
    private CustomRatingbar ratingBar;
    private CircleImageView avatar;
    private ImageView badge;
    private TextView nameText;
    private CustomRatingbar bigRatingBar;
    private TextView submitText;
    private RelativeLayout starLayout;
    private RelativeLayout expertLayout;
    private CustomRadioGroup radioGroup;
    /**
     * Question id from the BUNDLE_QID extra; it stays 0 when the activity starts without extras
     * and is then sent as-is in both requests.
     */
    private int qid;
    /**
     * Copied from current_rating.rated while loadRating parses its response; when true, the submit
     * button is kept hidden.
     */
    private boolean rated;
    /**
     * Coin value sent on submit, derived from the checked radio index in onCheckedChanged; it is 0
     * until a radio is checked.
     */
    private int coins = 0;
    /**
     * The user's star choice from the big rating bar; submitEvaluation refuses to send while it is
     * 0.
     */
    private int stars = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_evaluate);

        BaseTitleBar title_bar = findViewById(R.id.title_bar);
        title_bar.bindActivity(this);
        title_bar.setTitle("感谢并评价");
        title_bar.setBackButtonText("关闭");

        ratingBar = findViewById(R.id.evaluate_ratingbar);
        ratingBar.setClickOnly(false);
        // This small bar only displays the expert's aggregate stars, set in loadRating; no rating
        // listener is attached to it.
        ratingBar.setOnTouchListener(null);

        avatar = findViewById(R.id.evaluate_card_av);
        badge = findViewById(R.id.user_expret_biao);
        nameText = findViewById(R.id.evaluate_name_text);
        bigRatingBar = findViewById(R.id.evaluate_ratingbar_big_view);
        bigRatingBar.setOnRatingBarChangeListener(this);
        bigRatingBar.setClickOnly(false);
        starLayout = findViewById(R.id.evaluate_star_pj_layout);
        submitText = findViewById(R.id.evalutate_submit_text);
        submitText.setOnClickListener(this);
        expertLayout = findViewById(R.id.evaluate_expret_layout);
        radioGroup = findViewById(R.id.evaluate_radiogroup);
        radioGroup.setOnCheckChangedListener(this);

        contentText = findViewById(R.id.evaluate_content_text);
        numText = findViewById(R.id.evaluate_num_text);
        thumbsUpText = findViewById(R.id.evaluate_zan_num);

        // Runs after every view is bound because the response handler writes straight into these
        // views; it also sends qid, so it depends on qid already having been read from the extras.
        loadRating();
    }

    @Override
    public void onRatingChanged(int rating) {
        // Called only while the listener is attached; once a past rating is shown the listener is
        // removed, so stars stops following the bar.
        stars = rating;
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup customRadioGroup, int idx, boolean checked, List<RadioButton> radioButtonList) {
        // Unchecked notifications and an empty button list are ignored, so only a newly checked
        // button changes the styles or coins.
        if (radioButtonList.size() > 0 && checked) {
            radioButtonList.get(idx).setTextColor(getResources().getColor(R.color.master_star_color));
            radioButtonList.get(idx).setBackgroundResource(R.drawable.evaluate_gold_shape_tv);
            // The previous button is restyled only when the selection moved; checking the same
            // index again leaves it gold.
            if ((idx != selectedIndex)) {
                radioButtonList.get(selectedIndex).setTextColor(getResources().getColor(R.color.master_text_color_hint));
                radioButtonList.get(selectedIndex).setBackgroundResource(R.drawable.evaluate_un_gold_shape_tv);
                selectedIndex = idx;
            }
            // Index 4 maps to 5 coins and every other index maps to itself: idx 2 sends 2, idx 4
            // sends 5. loadRating's onSuccess applies the inverse mapping.
            coins = idx == 4 ? idx + 1 : idx;
            // Checking a coin option reveals submit unless a rating already exists.
            submitText.setVisibility(rated ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            qid = bundle.getInt("BUNDLE_QID", 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are dropped, which keeps a quick double tap
        // from sending the create request twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == submitText) {
            submitEvaluation();
        }
    }

    /**
     * Fetches the expert's profile and any existing rating for this question. parseData fills
     * the callback fields, and onSuccess then uses them to update the UI, so it relies on that
     * order.
     */
    private void loadRating() {
        OtherUrlRequest request = new OtherUrlRequest("http://api.example/expert/rating/get");
        request.addParam("qid", "" + qid);
        apiClient.send(request, new ApiCallback() {
            // Response fields carried from parseData to onSuccess. The stars field here shadows
            // the activity's stars, so inside this callback it is the expert's aggregate rating,
            // not the user's choice.
            int ratingId;
            String name;
            String portrait;
            int stars;
            int thumbsUp;
            double reviewRate;
            int currentStars;
            int currentCoins;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                // The UI is filled only when the server reports errNo 0; otherwise the views keep
                // their layout defaults.
                if (errNo == 0) {
                    contentText.setText(String.format("您好，感谢您采纳了%s专家的解决方案。还请您对他/她进行感谢并评价，更好的服务于广大农户～", name));
                    ratingBar.setRating(stars);
                    ImageLoader.displayImage(avatar, portrait, R.drawable.av_default_circle);
                    nameText.setText(name);
                    // Building a BigDecimal from the double's string form keeps only its shortest
                    // decimal digits, so scale counts the visible decimals: 98.756 has scale 3 and
                    // shows as 98.76%, while 98.5 has scale 1 and shows as 98.5%.
                    BigDecimal bigDecimal = new BigDecimal(String.valueOf(reviewRate));
                    if (bigDecimal.scale() > 2) {
                        numText.setText(String.format("%.2f", reviewRate) + "%");
                    } else {
                        numText.setText(String.format("%s", reviewRate) + "%");
                    }
                    thumbsUpText.setText(String.format("%s个赞", thumbsUp));
                    // 判断是否评论过
                    if (rated) {
                        // A past rating locks the form: submit is hidden, the big bar loses its
                        // touch and rating listeners, and the radio listener is removed so later
                        // checks change neither the styling nor coins. The stored stars are then
                        // drawn on the bar.
                        submitText.setVisibility(View.GONE);
                        bigRatingBar.setOnTouchListener(null);
                        bigRatingBar.setOnRatingBarChangeListener(null);
                        bigRatingBar.setClickOnly(false);
                        radioGroup.setOnCheckChangedListener(null);
                        bigRatingBar.setRating(currentStars);
                        // 是否带金币
                        if (currentCoins > 0) {
                            expertLayout.setVisibility(View.VISIBLE);
                            radioGroup.setVisibility(View.VISIBLE);
                            // Inverse of the mapping in onCheckedChanged: 5 coins selects button
                            // 4, and any other count selects the button at that index, e.g. 3
                            // selects button 3.
                            int idx = currentCoins == 5 ? currentCoins - 1 : currentCoins;
                            RadioButton button = (RadioButton) radioGroup.getArrayView().get(idx);
                            button.setTextColor(getResources().getColor(R.color.master_star_color));
                            button.setBackgroundResource(R.drawable.evaluate_gold_shape_tv);
                        } else {
                            expertLayout.setVisibility(View.GONE);
                            radioGroup.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void parseData(JSONObject result, boolean fromCache) throws JSONException {
                super.parseData(result, fromCache);
                // optJSONObject returns null for a missing key, so this parse expects both the
                // rating and the current_rating objects to be present.
                JSONObject jsonObject = result.optJSONObject("rating");
                ratingId = jsonObject.optInt("id");
                name = jsonObject.optString("name");
                portrait = jsonObject.optString("portrait");
                stars = jsonObject.optInt("stars");
                thumbsUp = jsonObject.optInt("thumbsup");
                reviewRate = jsonObject.optDouble("review_rate");

                // 是否评论过
                JSONObject ratingObject = jsonObject.optJSONObject("current_rating");
                // Unlike the opt calls, getBoolean throws JSONException when rated is absent or
                // not a boolean; stars and coins fall back to 0.
                rated = ratingObject.getBoolean("rated");
                currentStars = ratingObject.optInt("stars", 0);
                currentCoins = ratingObject.optInt("coins", 0);
            }
        });
    }

    private void submitEvaluation() {
        // Blocks a submit with no star choice; coins may legitimately be 0.
        if (stars == 0) {
            ToastHelper.getInstance().setText("至少是一星").show();
            return;
        }

        OtherUrlRequest request = new OtherUrlRequest("http://api.example/expert/rating/create");

        request.addParam("coins", "" + coins);
        request.addParam("stars", "" + stars);
        request.addParam("qid", "" + qid);
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                // finish is called only for errNo 0, so a rejected submit leaves the screen open
                // for another try; hideLoading runs either way.
                if (errNo == 0) {
                    ToastHelper.getInstance().setText("评价成功").show();
                    finish();
                }
                hideLoading();
            }

            @Override
            public void parseData(JSONObject result, boolean fromCache) {
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading overlay appears when the request starts and is removed in onError or
                // onSuccess.
                showLoading("提交中...");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is hidden while this question's screen is visible and shown again in onPause, so
        // the two calls bracket the foreground period.
        PushWindowController.getInstance().hideFlowBarIfMatch(qid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushWindowController.getInstance().showFlowBarIfMatch(qid);
    }

}
