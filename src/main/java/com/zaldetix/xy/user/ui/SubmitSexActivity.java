/*
 * Lets the user pick one of three sex options and saves the choice to the server at once. initView
 * marks the current value from UserManager with a check icon. A tap moves the check immediately,
 * then sends an UpdateInfoRequest. On success with errNo 0, parseData stores the returned data
 * through UserManager.writeUserInfo and onSuccess closes the screen. On error the loading view is
 * hidden and the screen stays open, with the check still on the tapped option.
 */
package com.zaldetix.xy.user.ui;

import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.UpdateInfoRequest;
import com.zaldetix.xy.utils.ClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitSexActivity extends BaseSlideActivity implements View.OnClickListener {

    private TextView noneSexView;
    private TextView maleSexView;
    private TextView femaleSexView;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_sex);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("性别");
        titleBar.bindActivity(this);
        titleBar.hideSubmitButton();
        titleBar.setBackButtonText("取消");

        noneSexView = findViewById(R.id.sex_none);
        noneSexView.setOnClickListener(this);
        maleSexView = findViewById(R.id.sex_male);
        maleSexView.setOnClickListener(this);
        femaleSexView = findViewById(R.id.sex_female);
        femaleSexView.setOnClickListener(this);

        // The three views must be assigned above before this call, since updateSexIcons sets
        // drawables on all of them.
        updateSexIcons(UserManager.getInstance().getUserModel().sex);
    }

    /**
     * Exactly one view gets the check as its right-hand drawable and the other two are cleared. 1
     * selects male, 2 selects female, and any other value, such as 0 or an unknown code, falls
     * through to the none option.
     */
    private void updateSexIcons(int sex) {
        if (sex == 1) {
            noneSexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            maleSexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_duihao, 0);
            femaleSexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (sex == 2) {
            noneSexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            maleSexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            femaleSexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_duihao, 0);
        } else {
            noneSexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_duihao, 0);
            maleSexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            femaleSexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are handled only when ClickUtils.isFastClick() returns false.
        if (!ClickUtils.isFastClick()) {
            showLoading("保存中");

            UpdateInfoRequest request = new UpdateInfoRequest();
            request.addParam("modifies", "sex");
            // A click from any other view still sends the request with only the modifies parameter
            // and moves no icon. The icon moves before the server replies, so a failed save leaves
            // it showing the unsaved choice.
            if (v == noneSexView) {
                request.addParam("sex", "0");
                updateSexIcons(0);
            } else if (v == maleSexView) {
                request.addParam("sex", "1");
                updateSexIcons(1);
            } else if (v == femaleSexView) {
                request.addParam("sex", "2");
                updateSexIcons(2);
            }

            apiClient.send(request, new ApiCallback() {
                @Override
                public void onError(VolleyError err) {
                    super.onError(err);
                    hideLoading();
                }

                @Override
                public void onSuccess(String response, boolean isCache) {
                    super.onSuccess(response, isCache);
                    // finish is called only for errNo 0, but hideLoading runs either way so the
                    // loading view never stays up.
                    if (errNo == 0) {
                        finish();
                    }
                    hideLoading();
                }

                @Override
                public void parseData(JSONObject data, boolean isCache)
                        throws JSONException {
                    super.parseData(data, isCache);

                    // The returned data is written to UserManager only when errNo is 0, so a
                    // rejected save leaves the stored user info unchanged.
                    if (errNo == 0) {
                        UserManager.getInstance().writeUserInfo(data.toString());
                    }
                }
            });
        }
    }
}
