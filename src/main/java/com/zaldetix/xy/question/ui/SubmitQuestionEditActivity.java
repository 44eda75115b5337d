/*
 * Edits an existing question, or creates one when no question was handed over, with text, note,
 * picture and place fields but no crops, tags, invitees or draft. initData takes the question from
 * the BUNDLE_QUESTION_EDIT_MODEL extra, and onCreate copies it into the fields. submitEdit sends
 * either a ModifyQuestionRequest carrying its qid or a CreateQuestionRequest. A successful reply
 * is announced with a QuestionUpdateEvent carrying the returned question before the screen closes.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.baidumap.LbsSelectActivity;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.event.QuestionUpdateEvent;
import com.zaldetix.xy.question.model.CategoryList;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.request.CreateQuestionRequest;
import com.zaldetix.xy.question.request.ModifyQuestionRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布问题编辑页面
 */
public class SubmitQuestionEditActivity extends BaseActivity implements View.OnClickListener, PicModelSelectGridView.PicSelectListener {

    private EditText titleEdit;
    private EditText extraEdit;
    private PicModelSelectGridView picGrid;
    /**
     * Shows the chosen place or a placeholder; tapping it opens the map picker.
     */
    public TextView posView;

    /**
     * When false, the district is left out of the request. In edit mode it starts as true only if
     * the question has a district.
     */
    private boolean showLocation = true;
    private String district = "";
    private double lat = 0;
    private double lng = 0;
    /**
     * Null means create mode; only initData sets it.
     */
    private QuestionModel editingQuestion;

    @Override
    protected void initView() {
        super.initView();

        // Without a shop the user is sent to the default login and this screen is finished.
        if (!UserManager.getInstance().hasShop()) {
            UserManager.getInstance().startLoginDefault();
            finish();
        }

        setContentView(R.layout.activity_submit_question_extra);

        BaseTitleBar bar = findViewById(R.id.title_bar);

        RemovableArrayAdapter<String> adapter = new RemovableArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, CategoryList.categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        picGrid = findViewById(R.id.submit_question_camera);
        picGrid.setImageSelectInterface(this);
        picGrid.setMaxSize(6);

        bar.setTitle("提问");
        bar.setSubmitButtonText("提交");
        bar.setBackButtonText("取消");

        titleEdit = findViewById(R.id.submit_question_title_edittext);

        extraEdit = findViewById(R.id.submit_question_extra_edittext);

        bar.setSubmitOnClick(new
                                     View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Ignores a tap that follows the previous one too
                                             // quickly, so one edit is not sent twice.
                                             if (ClickUtils.isFastClick()) {
                                                 return;
                                             }
                                             submitEdit();
                                         }
                                     });

        posView = findViewById(R.id.submit_question_pos);
        posView.setOnClickListener(this);
    }

    private void submitEdit() {

        if (!canRequest()) {
            return;
        }

        showLoading("发送中...");

        BaseRequest request;
        // With no question to edit this posts a new one; otherwise it modifies the question
        // identified by qid.
        if (editingQuestion == null) {
            request = new CreateQuestionRequest();
        } else {
            request = new ModifyQuestionRequest();
            request.addParam("qid", "" + editingQuestion.qid);
        }

        // The title field is what goes out as content, and the category is always 0.
        request.addParam("content", titleEdit.getText().toString());
        request.addParam("category", "0");
        request.addParam("extra", extraEdit.getText().toString());
        // The district is dropped when location is hidden, but lat and lon are always sent as
        // decimal strings.
        if (showLocation) {
            request.addParam("district", district);
        }

        request.addParam("lat", "" + lat);
        request.addParam("lon", "" + lng);

        // Ids 11 and 12 become ["11","12"], and the pics key is left out when the grid is empty.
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
                hideLoading();
                super.onError(e);
            }

            @Override
            public void onSuccess(String result, boolean fromCache)  {
                super.onSuccess(result, fromCache);

                // Success uses the question built in parseData and needs errNo 0 and a non-null
                // question. It then shows a toast, publishes the updated question for other
                // screens and closes.
                if (errNo == 0 && question != null) {
                    ToastHelper.getInstance().setText("编辑成功!").show();
                    EventBus.getDefault().post(new QuestionUpdateEvent(question));
                    SubmitQuestionEditActivity.this.finish();
                }

                // Reached on both outcomes, so the loading dialog always clears after a reply.
                hideLoading();
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean isNew) throws JSONException {
                super.parseData(jsonObject,isNew);
                question = new QuestionModel(jsonObject.optJSONObject("question"));
            }
        });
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
     * Chooses between three labels: location hidden, location shown without an address yet (a
     * prompt to drag the map), or the address.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result goes to the picture grid first. Result code 7 marks a reply from the
            // map picker, whose missing coordinates read as -1.
            picGrid.onActivityResult(requestCode, resultCode, data);

            if (resultCode == 7) {
                lat = data.getDoubleExtra("BUNDLE_LAT", -1);
                lng = data.getDoubleExtra("BUNDLE_LNG", -1);
                district = data.getStringExtra("BUNDLE_DISTRICT");
                showLocation = !data.getBooleanExtra("BUNDLE_LBS_NO", false);
                updateLocationText();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {

        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v == posView) {
            Intent intent = new Intent();
            // Passes the current coordinates as the map's starting point only when both are
            // positive.
            if (lat > 0 && lng > 0) {
                intent.putExtra("BUNDLE_LATLNG", new LatLng(lat, lng));
            }
            intent.putExtra("BUNDLE_LBS_SHOW_CANCEL", true);
            intent.setClass(SubmitQuestionEditActivity.this, LbsSelectActivity.class);
            startActivityForResult(intent, 0);
        }

    }

    /**
     * Reads the question before super.initData runs. A missing or unreadable extra leaves
     * editingQuestion null and the screen in create mode.
     */
    @Override
    protected void initData() {
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            try {
                editingQuestion = intent.getParcelable("BUNDLE_QUESTION_EDIT_MODEL");
            } catch (Throwable e) {

            }
        }
        super.initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the views from initView and the question from initData to be ready once
        // super.onCreate returns.
        if (editingQuestion != null) {
            titleEdit.setText(editingQuestion.content);
            extraEdit.setText(editingQuestion.extra);
            lat = editingQuestion.lat;
            lng = editingQuestion.lng;
            district = editingQuestion.district;
            // Location is shown only if the question has a district, so an empty district gives
            // the hidden-location label.
            showLocation = !TextUtils.isEmpty(district);
            picGrid.setData(editingQuestion.getPicModels());
        }
        // Runs in both modes. A new question starts with showLocation true and an empty district,
        // so it shows the drag-the-map prompt.
        updateLocationText();
    }
}
