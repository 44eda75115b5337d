/*
 * Builds a new question from text, a supplementary note, up to six pictures, a place, crops,
 * question tags and invited users, and posts it as a single CreateQuestionRequest. The form is
 * filled from several sources: the first Baidu location fix, the map and tag pickers through
 * onActivityResult, crop and invitee lists arriving as EventBus events, and a draft loaded
 * asynchronously from ConfigStore in onCreate. onPause writes the whole form to the draft key each
 * time the screen is left. Once a post has succeeded, the submitted flag makes onPause delete that
 * key instead.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.baidumap.LbsSelectActivity;
import com.zaldetix.xy.base.baidumap.PDLocationListener;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.ui.SelectCropActivity;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.question.event.CropItemsEvent;
import com.zaldetix.xy.question.event.InvitationFriendsEvent;
import com.zaldetix.xy.question.request.CreateQuestionRequest;
import com.zaldetix.xy.question.cache.SubmitQuestionCache;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.InvitationFriendModel;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.model.QuestionTagModel;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 提问页面，提交成功后跳转到成功页并关闭；未提交的内容在离开时缓存。
 */
public class SubmitQuestionContentActivity extends BaseActivity implements View.OnClickListener, PicModelSelectGridView.PicSelectListener {

    private EditText contentEdit;
    private EditText extraEdit;
    private PicModelSelectGridView picGrid;
    private TextView contentLabel;
    /**
     * Shows the chosen place or a placeholder; tapping it opens the map picker.
     */
    public TextView posView;

    private View cropsRoot;
    private TextView cropsText;
    private View tagsView;
    private View inviteView;

    /**
     * When false, the district parameter is left out of the request, though lat and lon are still
     * sent. It is set from the map picker's BUNDLE_LBS_NO flag or from the draft.
     */
    private boolean showLocation = true;

    private LocationClient locationClient;
    private String district = "";
    /**
     * Both stay 0 until a fix, a map pick or the draft sets them. The map picker only receives
     * them as a starting point when both are positive.
     */
    private double lat = 0;
    private double lng = 0;

    /**
     * Set only after the server accepts the question; it switches onPause from saving the draft to
     * removing it.
     */
    private boolean submitted = false;

    /**
     * These lists are replaced as whole objects by events, picker results and the draft rather
     * than edited in place. Each is joined into a comma-separated parameter on submit.
     */
    private ArrayList<CropItemModel> crops = new ArrayList<>();
    private ArrayList<QuestionTagModel> questionTags = new ArrayList<>();
    private ArrayList<InvitationFriendModel> invitedFriends = new ArrayList<>();

    /**
     * Takes the first fix only: it copies coordinates and address, refreshes the label, then stops
     * the client. This keeps the one-second rescans configured in initView from overwriting a
     * place the user picks later.
     */
    private PDLocationListener<SubmitQuestionContentActivity> locationListener = new PDLocationListener<SubmitQuestionContentActivity>(this) {
        @Override
        public void onLocation(WeakReference<SubmitQuestionContentActivity> mWeakReference, BDLocation bdLocation) {
            mWeakReference.get().lat = bdLocation.getLatitude();
            mWeakReference.get().lng = bdLocation.getLongitude();
            mWeakReference.get().district = bdLocation.getAddrStr();
            mWeakReference.get().updateLocationText();
            mWeakReference.get().stopLocation();
        }
    };

    @Override
    protected void initView() {
        super.initView();

        // A user without a shop is sent to the default login and this screen is finished.
        if (!UserManager.getInstance().hasShop()) {
            UserManager.getInstance().startLoginDefault();
            finish();
        }

        setContentView(R.layout.activity_submit_question_content);

        titleBar = findViewById(R.id.title_bar);

        cropsRoot = findViewById(R.id.crops_root);
        cropsRoot.setOnClickListener(this);
        cropsText = findViewById(R.id.crops);
        tagsView = findViewById(R.id.submit_question_tags);
        tagsView.setOnClickListener(this);
        inviteView = findViewById(R.id.submit_question_invite);
        inviteView.setOnClickListener(this);

        picGrid = findViewById(R.id.submit_question_camera);
        picGrid.setImageSelectInterface(this);
        picGrid.setMaxSize(6);

        titleBar.setTitle("提问");
        titleBar.setSubmitButtonText("提交");
        titleBar.setBackButtonText("取消");

        contentLabel = findViewById(R.id.submit_question_content_label);

        // Used only in the counter label, which reads 7/15 after seven characters are typed.
        final int wordCount = 15;
        contentEdit = findViewById(R.id.submit_question_content_edittext);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contentLabel.setText(String.format("%s/%s", contentEdit.getText().length(), wordCount));
            }
        });

        extraEdit = findViewById(R.id.submit_question_extra_edittext);

        titleBar.setSubmitOnClick(new
                                     View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Drops a tap that comes too soon after the previous
                                             // one, so a double tap does not post the question
                                             // twice.
                                             if (ClickUtils.isFastClick()) {
                                                 return;
                                             }
                                             submitQuestion();
                                         }
                                     });

        posView = findViewById(R.id.submit_question_pos);
        posView.setOnClickListener(this);

        // location
        locationClient = new LocationClient(PDApplication.getInstance());
        locationClient.registerLocationListener(locationListener);
        // Asks for GPS, a street address and coordinates in Baidu's bd09ll system, rescanning
        // every 1000 ms until the listener stops the client.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();

        // Puts the crop label in its empty state before any draft or event arrives.
        updateCropsText();
    }

    private void submitQuestion() {

        // A refused request returns before the loading dialog is shown, so there is nothing to
        // hide.
        if (!canRequest()) {
            return;
        }

        showLoading("发送中...");
        BaseRequest request = new CreateQuestionRequest();

        request.addParam("content", contentEdit.getText().toString());
        // The category is always sent as 0 from this screen.
        request.addParam("category", "0");
        request.addParam("extra", extraEdit.getText().toString());
        if (showLocation) {
            request.addParam("district", district);
        }
        // Empty selections still send these keys, each with an empty string.
        request.addParam("plants", joinCropKeys());
        request.addParam("qtags", joinQuestionTagIds());
        request.addParam("pushUids", joinInvitedUids());

        // Coordinates go out as decimal strings even with showLocation off, for example 0.0 and
        // 0.0 when no position was ever set.
        request.addParam("lat", "" + lat);
        request.addParam("lon", "" + lng);

        // The pics parameter is added only when at least one picture is present, written as an
        // array of quoted ids: ids 11 and 12 become ["11","12"].
        if (picGrid.getData().size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (int i = 0; i < picGrid.getData().size(); i++) {
                builder.append("\"").append(picGrid.getData().get(i).id).append("\"");
                if (i != picGrid.getData().size() - 1) {
                    builder.append(",");
                }
            }
            builder.append("]");
            request.addParam("pics", builder.toString());
        }

        apiClient.send(request, new ApiCallback() {
            QuestionModel question;
            @Override
            public void onError(VolleyError e) {
                // Hides the loading dialog before the base callback handles the error.
                hideLoading();
                super.onError(e);
            }

            @Override
            public void onSuccess(String result, boolean fromCache)  {
                super.onSuccess(result, fromCache);

                // The raw result is parsed again here. A malformed body leaves o null, so the
                // screen stays open with the form intact and only the loading dialog goes away.
                QuestionModel o = null;
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                    o = new QuestionModel(jsonObject.optJSONObject("question"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Leaving the screen requires both an errNo of 0 and a parsed question.
                if (errNo == 0 && o != null) {
                    // Set before finishing, so the onPause that follows deletes the draft instead
                    // of saving it again.
                    submitted = true;

                    Intent intent = new Intent();

                    Log.w("SubmitQuesActivity", invitedFriends.size() + "");

                    // The success screen receives the invitee count, plus the question id, content
                    // and extra as the server returned them.
                    intent.putExtra("BUNDLE_ICOUNT", invitedFriends.size());
                    intent.putExtra("BUNDLE_QID", o.qid);
                    intent.putExtra("BUNDLE_CONTENT", o.content);
                    intent.putExtra("BUNDLE_EXTRO", o.extra);
                    intent.setClass(SubmitQuestionContentActivity.this, QuestionSuccessActivity.class);
                    startActivity(intent);
                    SubmitQuestionContentActivity.this.finish();
                }
                // Runs on both outcomes, so a rejected post also clears the loading dialog.
                hideLoading();
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean isNew) throws JSONException {
                super.parseData(jsonObject, isNew);
                question = new QuestionModel(jsonObject.optJSONObject("question"));
            }
        });
    }

    /**
     * Adds a comma only between entries: keys 3, 5 and 9 give 3,5,9, and an empty list gives an
     * empty string. The two methods below use the same pattern for tag ids and user ids.
     */
    private String joinCropKeys() {
        StringBuilder stringBuilder = new StringBuilder();
        int l = crops.size();
        for (int i = 0; i < l; i++) {
            stringBuilder.append(crops.get(i).key);
            if (i + 1 < l) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private String joinQuestionTagIds() {
        StringBuilder stringBuilder = new StringBuilder();
        int l = questionTags.size();
        for (int i = 0; i < l; i++) {
            stringBuilder.append(questionTags.get(i).id);
            if (i + 1 < l) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private String joinInvitedUids() {
        StringBuilder stringBuilder = new StringBuilder();
        int l = invitedFriends.size();
        for (int i = 0; i < l; i++) {
            stringBuilder.append(invitedFriends.get(i).uId);
            if (i + 1 < l) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void onDeleteDone() {

    }

    @Override
    public void onItemRemoved(PicModel removedItem) {

    }

    @Override
    public void onItemClick(int position, PicModel model) {

    }

    @Override
    public void onAddClick() {

    }

    @Override
    public void onUploadComplete() {

    }

    /**
     * Chooses between three labels: location hidden, location shown but no address yet (a prompt
     * to drag the map), or the address itself.
     */
    public void updateLocationText() {
        if (showLocation) {
            if (TextUtils.isEmpty(district)) {
                posView.setText("拖动地图选择位置");
            } else {
                posView.setText(district);
            }
        } else {
            posView.setText("不显示位置");
        }
    }

    public void updateCropsText() {
        cropsText.setText(crops.size() > 0 ? "已选择" : "未选择");
    }

    /**
     * Called from the listener after the first fix and again from onDestroy. It unregisters the
     * listener before stopping the client.
     */
    public void stopLocation() {
        if (locationClient != null && locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result goes to the picture grid first. Both pickers below use request code 0,
            // so only the result code tells them apart: 7 from the map picker, 8 from the tag
            // picker.
            picGrid.onActivityResult(requestCode, resultCode, data);

            if (resultCode == 7) {
                // A missing coordinate reads as -1, and BUNDLE_LBS_NO set to true turns the
                // location display off.
                lat = data.getDoubleExtra("BUNDLE_LAT", -1);
                lng = data.getDoubleExtra("BUNDLE_LNG", -1);
                district = data.getStringExtra("BUNDLE_DISTRICT");
                showLocation = !data.getBooleanExtra("BUNDLE_LBS_NO", false);
                updateLocationText();
            } else if (resultCode == 8) {
                // The tag picker's list replaces the current tags outright.
                questionTags = data.getParcelableArrayListExtra("BUNDLE_questionTagModels");
                updateCropsText();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {

        if (ClickUtils.isFastClick()) {
            return;
        }

        // Opens the map picker, passing the current coordinates as the starting point only when
        // both are positive.
        if (v == posView) {
            Intent intent = new Intent();
            if (lat > 0 && lng > 0) {
                intent.putExtra("BUNDLE_LATLNG", new LatLng(lat, lng));
            }
            intent.putExtra("BUNDLE_LBS_SHOW_CANCEL", true);
            intent.setClass(SubmitQuestionContentActivity.this, LbsSelectActivity.class);
            startActivityForResult(intent, 0);
        } else if (v == cropsRoot) {
            // The crop picker is started without asking for a result; the chosen crops come back
            // through onCropSelectEvent.
            Intent intent = new Intent(this, SelectCropActivity.class);
            intent.putParcelableArrayListExtra("BUNDLE_CROPS", crops);
            startActivity(intent);
        } else if (v == tagsView) {
            Intent intent = new Intent(this, QuestionTagSelectActivity.class);
            intent.putParcelableArrayListExtra("BUNDLE_questionTagModels", questionTags);
            startActivityForResult(intent, 0);
        } else if (v == inviteView) {
            // The chosen users come back through InvitationFriendsEvent.
            Intent intent = new Intent(this, InvitationFriendActivity.class);
            intent.putParcelableArrayListExtra("BUNDLE_invitationFriendModels", invitedFriends);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the activity for its
        // whole life, including while a picker covers it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // Restores an unsent draft stored under this key in onPause. It overwrites every field;
        // the location fix, which a device reports a moment after the start, then sets the place.
        ConfigStore.loadAsync("KEY_SUBMIT_QUESTION_CACHE", new SubmitQuestionCache(), apiClient.getHandler(), new ConfigStore.ResultCallback<SubmitQuestionCache>() {
            @Override
            public void onCompleted(SubmitQuestionCache store) {
                contentEdit.setText(store.content);
                extraEdit.setText(store.extra);
                lat = store.lat;
                lng = store.lng;
                district = store.district;
                showLocation = store.showLoc;
                questionTags = store.questionTagModels;
                crops = store.cropItemModels;
                invitedFriends = store.invitationFriendModels;
                picGrid.setData(store.picModels);
                updateLocationText();
                updateCropsText();
            }
        });
    }

    @Subscribe
    public void onCropSelectEvent(CropItemsEvent event) {
        // Replaces the crop list with the event's list and refreshes the label.
        crops = event.cropItems;
        updateCropsText();
    }

    @Override
    protected void onDestroy() {
        // stopLocation runs again here in case no fix arrived while the screen was open.
        stopLocation();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onInvitationFriendEvent(InvitationFriendsEvent event) {
        // Replaces the invitee list; its size becomes BUNDLE_ICOUNT after a successful post.
        invitedFriends = event.invitationFriends;
        updateCropsText();
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including when a picker opens, so the draft is rewritten each time
        // the user leaves the form.
        if (submitted) {
            ConfigStore.remove("KEY_SUBMIT_QUESTION_CACHE");
        } else {
            SubmitQuestionCache store = new SubmitQuestionCache();
            // The picture list is stored as a copy, so later changes in the grid do not alter the
            // saved draft; the other lists are stored as they are.
            store.picModels = (ArrayList<PicModel>) picGrid.getData().clone();
            store.extra = extraEdit.getText().toString();
            store.content = contentEdit.getText().toString();
            store.lat = lat;
            store.lng = lng;
            store.district = district;
            store.showLoc = showLocation;
            store.cropItemModels = crops;
            store.questionTagModels = questionTags;
            store.invitationFriendModels = invitedFriends;

            ConfigStore.put("KEY_SUBMIT_QUESTION_CACHE", store);
        }

        super.onPause();
    }
}
