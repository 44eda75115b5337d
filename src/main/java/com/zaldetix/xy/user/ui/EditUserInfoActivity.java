package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;

/**
 * My profile as a list of rows; each row opens its editor (name, sex, intro, signature, haunt,
 * invite code). The editors save to the server and write the answer to the stored user info, so
 * the rows are filled again from UserManager whenever the screen comes back. The invite code can
 * be set only once: with a code the row opens nothing.
 */
public class EditUserInfoActivity extends BaseSlideActivity implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nameText;
    private TextView sexText;
    private TextView introText;
    private TextView signatureText;
    private TextView hauntText;
    private TextView vcodeText;
    private View nameRow;
    private View sexRow;
    private View introRow;
    private View signatureRow;
    private View hauntRow;
    private View vcodeRow;
    private boolean vcodeOpened;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_edit_user_info);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("修改资料");
        titleBar.hideSubmitButton();

        avatarView = findViewById(R.id.edit_avatar);
        nameText = findViewById(R.id.edit_name);
        sexText = findViewById(R.id.edit_sex);
        introText = findViewById(R.id.edit_intro);
        signatureText = findViewById(R.id.edit_signature);
        hauntText = findViewById(R.id.edit_haunt);
        vcodeText = findViewById(R.id.edit_vcode);
        nameRow = findViewById(R.id.edit_name_row);
        sexRow = findViewById(R.id.edit_sex_row);
        introRow = findViewById(R.id.edit_intro_row);
        signatureRow = findViewById(R.id.edit_signature_row);
        hauntRow = findViewById(R.id.edit_haunt_row);
        vcodeRow = findViewById(R.id.edit_vcode_row);
        nameRow.setOnClickListener(this);
        sexRow.setOnClickListener(this);
        introRow.setOnClickListener(this);
        signatureRow.setOnClickListener(this);
        hauntRow.setOnClickListener(this);
        vcodeRow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUser(UserManager.getInstance().getUserModel());
        // The invite code editor does not store the answer, so the user info is fetched again.
        if (vcodeOpened) {
            vcodeOpened = false;
            UserManager.getInstance().fetchUserInfo(new Runnable() {
                @Override
                public void run() {
                    showUser(UserManager.getInstance().getUserModel());
                }
            }, apiClient);
        }
    }

    private void showUser(UserModel user) {
        user.loadAvatarWithClick(avatarView, true, false);
        nameText.setText(user.userName);
        sexText.setText(user.getSexText());
        introText.setText(textOrHint(user.intro));
        signatureText.setText(textOrHint(user.express));
        hauntText.setText(textOrHint(user.haunt));
        vcodeText.setText(textOrHint(user.verifyCode));
    }

    private static String textOrHint(String text) {
        return TextUtils.isEmpty(text) ? "未填写" : text;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        Class<?> editor = null;
        if (v == nameRow) {
            editor = SubmitUsernameActivity.class;
        } else if (v == sexRow) {
            editor = SubmitSexActivity.class;
        } else if (v == introRow) {
            editor = SubmitIntroActivity.class;
        } else if (v == signatureRow) {
            editor = SubmitQianmingActivity.class;
        } else if (v == hauntRow) {
            editor = SubmitChumoActivity.class;
        } else if (v == vcodeRow) {
            if (!TextUtils.isEmpty(UserManager.getInstance().getUserModel().verifyCode)) {
                return;
            }
            vcodeOpened = true;
            editor = SubmitVCodeActivity.class;
        }
        if (editor != null) {
            startActivity(new Intent(this, editor));
        }
    }
}
