/*
 * Builds and submits a paid question. The user picks crops, writes a description and adds
 * pictures, and the title-bar submit button sends them. Crop choices arrive as a CropItemsEvent on
 * EventBus, and updateCropSelection turns each one into tags, a hint and the comma-joined cropKeys
 * that submission sends. On a successful submit the new question's id is used to show the floating
 * bar and open SpQuestionDetailActivity, and this screen closes. Separately, loadServedDialogues
 * fetches past served dialogues and shows at most three, with a link to the full list when more
 * exist.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.base.ui.SelectCropActivity;
import com.zaldetix.xy.base.widget.FixHeightGridView;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.question.event.CropItemsEvent;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.DialogueModel;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.request.ArbitraryUrlRequest;
import com.zaldetix.xy.question.request.PayQuestionCreateRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpSubmitQuestionActivity extends BaseActivity implements View.OnClickListener, PicModelSelectGridView.PicSelectListener {
    public TextView positionView;
    private PicModelSelectGridView picGrid;
    private EditText contentInput;
    private TextView tagsView;
    private FixHeightGridView tagGrid;
    private CropTagAdapter tagAdapter;
    /**
     * Comma-joined keys of the selected crops. They are rebuilt on every crop event and sent as
     * the plants parameter, and the field is null until the first event arrives.
     */
    private String cropKeys;

    private View chatListRoot;

    private RecyclerView dialogueList;

    private View moreView;

    DialogueListAdapter dialogueAdapter;

    @Override
    protected void initView() {
        super.initView();
        // Users without a shop are sent to the default login and this activity is finished.
        if (!UserManager.getInstance().hasShop()) {
            UserManager.getInstance().startLoginDefault();
            finish();
        }

        setContentView(R.layout.activity_submit_sp_question);

        tagsView = findViewById(R.id.edit_tags);
        tagsView.setOnClickListener(this);

        titleBar = findViewById(R.id.title_bar);
        picGrid = findViewById(R.id.submit_question_camera);
        picGrid.setImageSelectInterface(this);
        // At most four pictures can be picked.
        picGrid.setMaxSize(4);
        tagGrid = findViewById(R.id.tags);
        tagAdapter = new CropTagAdapter(this);
        tagGrid.setAdapter(tagAdapter);

        titleBar.setTitle("提问");
        titleBar.setSubmitButtonText("提交");
        titleBar.setBackButtonText("取消");
        contentInput = findViewById(R.id.submit_question_extra_edittext);
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-click check drops repeated taps, so a quick double tap does not send
                // two submit requests.
                if (!ClickUtils.isFastClick()) {
                    submitQuestion();
                }
            }
        });

        positionView = findViewById(R.id.submit_question_pos);
        UserModel user = UserManager.getInstance().getUserModel();
        // The location line is province, city and district joined with no separator.
        positionView.setText(String.format("%s%s%s", user.province, user.city, user.district));

        chatListRoot = findViewById(R.id.chat_list_root);
        dialogueList = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dialogueAdapter = new DialogueListAdapter(this);
        dialogueList.setAdapter(dialogueAdapter);
        dialogueList.setLayoutManager(layoutManager);
        moreView = findViewById(R.id.more);
        moreView.setOnClickListener(this);

        // Past served dialogues load once, when the views are built.
        loadServedDialogues();
    }

    @Override
    public void onItemClick(int pos, PicModel item) {

    }

    @Override
    public void onItemRemoved(PicModel item) {

    }

    @Override
    public void onAddClick() {

    }

    @Override
    public void onDeleteDone() {

    }

    @Override
    public void onUploadComplete() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Picture selection results are passed to the grid, and any exception it throws is
            // discarded here.
            picGrid.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastClick()) {
            if (v == tagsView) {
                // 选择作物
                Intent intent = new Intent(this, SelectCropActivity.class);
                // Passes the current selection so the picker can start from it. It is started
                // without a request code, and this screen picks up crop changes in
                // onCropSelectEvent.
                intent.putParcelableArrayListExtra("BUNDLE_CROPS", tagAdapter.getItems());
                startActivity(intent);
            } else if (v == moreView) {
                startActivity(new Intent(this, DialogueListActivity.class));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so crop events reach this screen
        // for its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onCropSelectEvent(CropItemsEvent eCropItems) {
        updateCropSelection(eCropItems.cropItems);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void updateCropSelection(ArrayList<CropItemModel> crops) {
        // The tag grid is replaced rather than appended to, so the event's list is taken as the
        // whole selection.
        tagsView.setText(crops.size() > 0 ? "已选择" : "未选择");
        tagAdapter.clear();
        tagAdapter.addAll(crops);

        // The hint is rebuilt only while the description is empty; once the user has typed, only
        // cropKeys is updated. For example, crops named A and B with keys 1 and 2 give a hint of
        // A、B followed by the question suffix, and cropKeys "1,2". An empty list gives an empty
        // cropKeys and a hint of just the suffix.
        if (TextUtils.isEmpty(contentInput.getText().toString())) {
            StringBuilder names = new StringBuilder();
            StringBuilder keys = new StringBuilder();
            int size = crops.size();
            for (int i = 0; i < size; i++) {
                names.append(crops.get(i).name);
                keys.append(crops.get(i).key);
                if (i + 1 < size) {
                    names.append("、");
                    keys.append(",");
                }
            }
            cropKeys = keys.toString();
            names.append("怎么了？");
            contentInput.setHint(names);
        } else {
            StringBuilder keys = new StringBuilder();
            int size = crops.size();
            for (int i = 0; i < size; i++) {
                keys.append(crops.get(i).key);
                if (i + 1 < size) {
                    keys.append(",");
                }
            }
            cropKeys = keys.toString();
        }
    }

    private void submitQuestion() {
        // Trimmed, so text made only of spaces counts as empty and is rejected.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.getInstance().setText("请您描述问题").show();
        } else {
            PayQuestionCreateRequest request = new PayQuestionCreateRequest();
            request.addParam("plants", cropKeys);
            request.addParam("content", content);
            // At least one picture is required; with none, a toast shows and nothing is sent.
            if (picGrid.getData().size() > 0) {
                // Picture ids become a JSON array of strings, for example ids 7 and 9 give
                // ["7","9"].
                StringBuilder picIdsJson = new StringBuilder();
                picIdsJson.append("[");
                for (int i = 0; i < picGrid.getData().size(); i++) {
                    picIdsJson.append("\"").append(picGrid.getData().get(i).id).append("\"");
                    if (i != picGrid.getData().size() - 1) {
                        picIdsJson.append(",");
                    }
                }
                picIdsJson.append("]");

                request.addParam("pics", picIdsJson.toString());
            } else {
                ToastHelper.getInstance().setText("请添加图片").show();
                return;
            }
            // The loading overlay is hidden in both onError and onSuccess, whatever errNo is.
            showLoading("提交中...");
            apiClient.send(request, new ApiCallback() {
                QuestionModel questionModel;

                @Override
                public void onError(VolleyError e) {
                    hideLoading();
                    super.onError(e);
                }

                @Override
                public void onSuccess(String url, boolean fromCache) {
                    super.onSuccess(url, fromCache);
                    if (errNo == 0) {
                        // Only a positive qid counts as created; otherwise the screen stays open
                        // and no toast is shown.
                        if (questionModel.qid > 0) {
                            ToastHelper.getInstance().setText("提交成功").show();

                            // The floating bar is shown for the new question before the detail
                            // screen opens, and that screen's onResume hides it while the detail
                            // screen is in front.
                            PushWindowController.getInstance().showFlowBar(questionModel.qid);

                            // 跳转到详情页
                            Intent intent = new Intent(SpSubmitQuestionActivity.this, SpQuestionDetailActivity.class);
                            intent.putExtra("BUNDLE_QID", questionModel.qid);
                            startActivity(intent);

                            finish();
                        }
                    }
                    hideLoading();
                }

                @Override
                public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                    super.parseData(jsonObject, fromCache);
                    questionModel = new QuestionModel(jsonObject.optJSONObject("question"));
                }
            });
        }
    }

    private void loadServedDialogues() {
        ArbitraryUrlRequest request = new ArbitraryUrlRequest("http://api.example/payquestion/servedme");
        request.addParam("rn", "15");
        request.addParam("pn", "0");
        request.addParam("preTime", "0");
        apiClient.send(request, new ApiCallback() {
            // Built in parseData and handed to the adapter in onSuccess.
            ArrayList<DialogueModel> dialogues = new ArrayList<>();
            int count;

            @Override
            public void onError(VolleyError e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(String url, boolean fromCache) {
                super.onSuccess(url, fromCache);
                if (errNo == 0) {
                    dialogueAdapter.clear();
                    dialogueAdapter.addAll(dialogues);
                }

                // This step runs whatever errNo is. Visibility follows count rather than the
                // number of models built. A count of 0 hides the section, 1 to 3 shows it without
                // the more link, and anything above 3, for example 7, also shows the more link.
                if (count == 0) {
                    chatListRoot.setVisibility(View.GONE);
                } else if (count <= 3) {
                    chatListRoot.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.GONE);
                } else {
                    chatListRoot.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);
                JSONArray array = jsonObject.optJSONArray("list");
                if (array == null) {
                    array = new JSONArray();
                }
                // count is the full list length, which can be up to 15. Only 3 models are built
                // below. A missing "list" key counts as an empty list.
                count = array.length();
                int iterationLength = array.length();
                // only the first three dialogues are shown here
                for (int k = 0; k < 3 && k < iterationLength; k++) {
                    DialogueModel m = new DialogueModel(array.getJSONObject(k));
                    dialogues.add(m);
                }
            }
        });
    }

    class CropTagAdapter extends RemovableArrayAdapter<CropItemModel> {
        public CropTagAdapter(Context context) {
            super(context, R.layout.view_question_tag, new ArrayList<CropItemModel>());
        }

        /**
         * Resolved once per adapter from the application resources and applied to every tag.
         */
        private int textColor = PDApplication.getInstance().getResources().getColor(R.color.master_text_color_1);

        class TagViewHolder {
            TextView tagView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rView;
            TagViewHolder holder;
            // New rows inflate a TextView and keep a holder in its tag, and recycled rows reuse
            // that holder, so every row must come from the same layout.
            if (convertView == null) {
                TextView tagView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_question_tag, null);
                holder = new TagViewHolder();
                holder.tagView = tagView;
                tagView.setTag(holder);
                rView = holder.tagView;
            } else {
                rView = convertView;
                holder = (TagViewHolder) convertView.getTag();
            }

            CropItemModel item = getItem(position);
            holder.tagView.setBackgroundResource(R.drawable.btn_white_round);
            holder.tagView.setText(item.name);
            holder.tagView.setTextColor(textColor);
            // Tapping any tag acts like tapping the crop selector, which reopens the picker with
            // the current selection.
            holder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagsView.performClick();
                }
            });

            return rView;
        }
    }
}
