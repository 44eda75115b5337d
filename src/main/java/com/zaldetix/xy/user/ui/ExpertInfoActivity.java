/*
 * Shows the current user's expert application and its review status, fetched from the server.
 * loadExpertInfo runs on every onResume and on pull-to-refresh; its parseData replaces
 * expertModel, and onSuccess copies that model into the views and sets the status line. The edit
 * button stays hidden until a load succeeds, then opens SubmitExpertInfoActivity with the loaded
 * model, so coming back reloads through onResume. A network error or a non-zero errNo closes the
 * screen.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullScrollView;
import com.zaldetix.xy.user.model.ExpertModel;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.ExpertInfoRequest;
import com.zaldetix.xy.utils.ClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertInfoActivity extends BaseSlideActivity {
    private final UserModel userModel = new UserModel();
    /**
     * Not final because each parse replaces it; the edit button passes whichever instance is
     * current at the time of the tap.
     */
    private ExpertModel expertModel = new ExpertModel();

    private PullScrollView scrollView;

    private TextView nameText;
    private TextView introText;
    private TextView fieldText;
    private TextView shanchangText;
    private TextView exportTypeText;
    private ImageView idCardImage;
    private ImageView idCardImage2;

    private ImageView picImage;
    private View picRootView;

    private TextView submitStateText;
    private BaseTitleBar titleBar;

    private void loadExpertInfo() {
        ExpertInfoRequest request = new ExpertInfoRequest();
        NetworkHelper.sendRequest(request, new ApiCallback() {
            @Override
            public void onSuccess(String obj, boolean isFromCache) {
                super.onSuccess(obj, isFromCache);
                // errNo, inherited from ApiCallback, counts as success only when it is 0. Any
                // other value shows a toast and closes the screen, the same as a network error.
                if (errNo == 0) {
                    nameText.setText(expertModel.name);
                    introText.setText(expertModel.intro);
                    fieldText.setText(expertModel.expertField.fieldName);
                    shanchangText.setText(expertModel.getPlantNames());
                    exportTypeText.setText(expertModel.expertType.text);
                    ImageLoader.loadImage(idCardImage, expertModel.idCardImgUrl);
                    ImageLoader.loadImage(idCardImage2, expertModel.idCardImg2Url);

                    // The qualification image row is optional: an empty or null URL hides it.
                    if (TextUtils.isEmpty(expertModel.qualificationUrl)) {
                        picRootView.setVisibility(View.GONE);
                    } else {
                        picRootView.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(picImage, expertModel.qualificationUrl);
                    }

                    // The edit button first appears here, so the edit screen cannot be opened
                    // before a model has loaded.
                    titleBar.showSubmitButton();
                    // state 0 means under review and 1 means approved; any other value is shown as
                    // rejected. The title is the same in all three branches.
                    if (expertModel.state == 0) {//审核中
                        titleBar.setTitle("我的专家信息");
                        submitStateText.setText("亲，别急，审核中啦！");
                        submitStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shop_checking, 0, 0, 0);
                    } else if (expertModel.state == 1) {//通过
                        titleBar.setTitle("我的专家信息");
                        submitStateText.setText("您已通过专家申请");
                        submitStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shop_ok, 0, 0, 0);
                    } else {
                        titleBar.setTitle("我的专家信息");
                        submitStateText.setText("审核未通过，修改下吧！");
                        submitStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shop_checking, 0, 0, 0);
                    }
                } else {
                    ToastHelper.getInstance().setText("加载信息失败，请稍后再试").show();
                    finish();
                }

                // Stops the spinner in both branches, including the one that also finishes the
                // activity.
                scrollView.setRefreshing(false);
            }

            @Override
            public void parseData(JSONObject obj, boolean isFromCache) throws JSONException {
                super.parseData(obj, isFromCache);

                // userModel is filled in place, while expertModel is rebuilt from the expertinfo
                // object on each response.
                userModel.parseJson(obj.optJSONObject("userinfo"));
                expertModel = new ExpertModel(obj.optJSONObject("expertinfo"));
            }

            @Override
            public void onError(VolleyError obj) {
                super.onError(obj);
                ToastHelper.getInstance().setText("加载信息失败，请稍后再试").show();
                scrollView.setRefreshing(false);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_export_info);

        scrollView = findViewById(R.id.scrollView);
        scrollView.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                loadExpertInfo();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {

            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {

            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onLoadComplete(boolean hasMore) {

            }
        });

        submitStateText = findViewById(R.id.submit_state_text);
        nameText = findViewById(R.id.submit_name);
        introText = findViewById(R.id.submit_intro);
        fieldText = findViewById(R.id.submit_field);
        shanchangText = findViewById(R.id.submit_shanchangzuowu);
        exportTypeText = findViewById(R.id.submit_export_type);

        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setSubmitButtonText("修改");
        // Hidden until onSuccess shows it, so the button cannot pass an unloaded model.
        titleBar.hideSubmitButton();
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) return;
                Intent intent = new Intent();
                intent.setClass(ExpertInfoActivity.this, SubmitExpertInfoActivity.class);
                intent.putExtra("BUNDLE_EXPERT_MODEL", expertModel);
                startActivity(intent);
            }
        });

        idCardImage = findViewById(R.id.submit_idcardimg);
        idCardImage2 = findViewById(R.id.submit_idcardimg2);

        picImage = findViewById(R.id.submit_pimg);
        picRootView = findViewById(R.id.submit_pimg_root);

        // The spinner stays on until a load callback calls setRefreshing(false).
        scrollView.setRefreshing(true);
    }

    @Override
    protected void onResume() {
        // Reloading on each resume picks up edits made in SubmitExpertInfoActivity once the user
        // comes back.
        loadExpertInfo();
        super.onResume();
    }
}
