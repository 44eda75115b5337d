/*
 * Collects a four-digit SMS login code for one phone number, submits it, and runs a 60-second
 * countdown before a resend is allowed. onCreateView builds the views, starts the countdown and
 * chains the first three single-digit inputs so a typed digit moves focus to the next one.
 * submitLogin joins the four inputs with the encrypted phone. When errNo is zero it stores the
 * user info, marks the user logged in, posts a SimpleEvent and finishes the activity; any other
 * errNo clears the inputs and sets resendPending. CountdownTask sleeps one second in the
 * background and then calls startCountdown with one second less.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.dialog.PopupBase;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.SmsCodeLoginRequest;
import com.zaldetix.xy.utils.CryptoUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSmsPopup extends PopupBase implements View.OnClickListener {
    private View backgroundView;
    private View contentLayout;
    private View closeView;
    private View submitView;

    private TextView tipText;
    private EditText codeInput1, codeInput2, codeInput3, codeInput4;
    private TextView countdownText;

    private String phone;
    /**
     * Set after a rejected code. The next startCountdown call with a positive count clears it and
     * jumps straight to the resend-enabled state instead of scheduling another tick.
     */
    private boolean resendPending = false;

    public LoginSmsPopup(BaseActivity activity, String phone) {
        super(activity);
        this.phone = phone;
    }

    @Override
    public void onRelease() {

    }

    @Override
    protected void onShow() {

    }

    @Override
    protected void onCreateView(Context context) {

        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        backgroundView = this.contentView.findViewById(R.id.bg);
        backgroundView.setOnClickListener(this);
        contentLayout = this.contentView.findViewById(R.id.content);
        contentLayout.setOnClickListener(this);
        closeView = this.contentView.findViewById(R.id.close);
        closeView.setOnClickListener(this);

        tipText = contentView.findViewById(R.id.tip);
        tipText.setText("验证码已发送至 +86 " + phone);
        countdownText = contentView.findViewById(R.id.timetip);
        countdownText.setOnClickListener(this);
        // The tip says the code was already sent, so resending is disabled for 60 seconds from the
        // moment the view is built.
        startCountdown(60);

        submitView = contentView.findViewById(R.id.ok);
        submitView.setOnClickListener(this);

        codeInput1 = contentView.findViewById(R.id.input1);
        codeInput2 = contentView.findViewById(R.id.input2);
        codeInput3 = contentView.findViewById(R.id.input3);
        codeInput4 = contentView.findViewById(R.id.input4);
        // Each watcher moves focus forward once its field holds any text. The fourth field has no
        // watcher, so focus stays there after the last digit.
        codeInput1.requestFocus();
        codeInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    codeInput2.requestFocus();
                }
            }
        });
        codeInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    codeInput3.requestFocus();
                }
            }
        });
        codeInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    codeInput4.requestFocus();
                }
            }


        });
    }

    /**
     * Splits the text into single-character elements and writes elements 1 to 4, trimmed, into the
     * four inputs. Element 0 and any element past index 4 are ignored. If the array is shorter,
     * the later inputs keep their text.
     */
    public void fillCode(String text) {
        String codes[] = text.split("");
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i].trim();

            if (i == 1) {
                codeInput1.setText(code);
            }

            if (i == 2) {
                codeInput2.setText(code);
            }

            if (i == 3) {
                codeInput3.setText(code);
            }

            if (i == 4) {
                codeInput4.setText(code);
            }
        }
    }

    /**
     * The animating flag is set when the content fade starts and cleared when it ends, and only
     * then is the content view set GONE. The backdrop fade runs alongside it with no listener.
     */
    @Override
    protected void onHide() {
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        localAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        localAlphaAnimation.setDuration(300L);
        localAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LoginSmsPopup.this.setAnimating(false);
                LoginSmsPopup.this.contentView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                LoginSmsPopup.this.setAnimating(true);
            }
        });
        AlphaAnimation bgAnimation = new AlphaAnimation(1.0F, 0.0F);
        bgAnimation.setInterpolator(new AccelerateInterpolator());
        bgAnimation.setDuration(300L);
        backgroundView.startAnimation(bgAnimation);
        contentLayout.startAnimation(localAlphaAnimation);
    }

    protected int getLayoutId() {
        return R.layout.popupwindow_login_smscode;

    }

    public void onClick(View view) {
        if (view == closeView) {
            dismiss();
        }

        if (view == submitView) {
            Log.i("onClick", "submitBtn");
            submitLogin();
        }

        // This cast holds only when the host activity is a LoginNewActivity. The countdown
        // restarts at 60 right away and does not wait for the resend request.
        if (view == countdownText) {
            ((LoginNewActivity) getActivity()).requestSmsCode();
            ToastHelper.getInstance().setText("已重新发送~~~").show();
            startCountdown(60);
        }
    }

    /**
     * The code sent is the four inputs concatenated in order, with no length check, so an empty
     * field just shortens it.
     */
    private void submitLogin() {
        final SmsCodeLoginRequest request = new SmsCodeLoginRequest();
        Log.w("LoginSmsRequest:", phone);
        Log.w("LoginSmsRequest:", CryptoUtils.encrypt(phone));
        request.addParam("phone", CryptoUtils.encrypt(phone));
        request.addParam("code", codeInput1.getText().toString() + codeInput2.getText().toString() + codeInput3.getText().toString() + codeInput4.getText().toString());
        getPopupHelper().send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                getActivity().hideLoading();
                super.onError(error);
            }

            @Override
            public void onStart() {
                // The loading indicator shown at start is hidden again in both onError and
                // onSuccess.
                getActivity().showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(String response, boolean isCache) {
                getActivity().hideLoading();
                super.onSuccess(response, isCache);
                // errNo comes from the base ApiCallback, and zero is treated as a successful
                // login.
                if (errNo == 0) {
                    LoginActivity.loggedIn = true;
                    EventBus.getDefault().post(new SimpleEvent());
                    getActivity().finish();
                } else {
                    // A rejected code lets the running countdown stop at its next tick so a new
                    // code can be requested at once. If the countdown has already ended, the flag
                    // stays set until the next resend click, whose startCountdown(60) then goes
                    // straight to the enabled label.
                    resendPending = true;
                    codeInput1.setText("");
                    codeInput2.setText("");
                    codeInput3.setText("");
                    codeInput4.setText("");
                    codeInput1.requestFocus();
                }
            }

            public void parseData(JSONObject data, boolean hasNoError) throws JSONException {
                super.parseData(data, hasNoError);
                Log.w("LoginSmsRequest:", "aa");
                // User info is saved from the parsed data object, and only when errNo is zero.
                if (errNo == 0) {
                    UserManager.getInstance().writeUserInfo(data.toString());
                }
            }
        });

    }

    /**
     * A positive count shows the seconds left, disables the resend text and starts one more
     * one-second task. Zero or less re-enables the text. Example: startCountdown(60) shows 60, one
     * second later the task calls startCountdown(59), and so on until 0 shows the resend label.
     */
    private void startCountdown(int countdown) {
        if (countdown > 0) {
            countdownText.setText(String.format("%s秒后可重新获取验证码", countdown));
            countdownText.setClickable(false);

            if (!resendPending) {
                new CountdownTask(this, countdown).execute();
            } else {
                resendPending = false;
                startCountdown(0);
            }
        } else {
            countdownText.setClickable(true);
            countdownText.setText("重新获取验证码");
        }
    }

    /**
     * Each task covers one tick: doInBackground sleeps one second, and onResult then calls back
     * into the owner with seconds minus one. The result value is always 0 and onCountdownTick
     * ignores it. The task runs on the popup helper's handler.
     */
    private static class CountdownTask extends BackgroundTask {

        LoginSmsPopup owner;
        int seconds;

        public CountdownTask(LoginSmsPopup owner, int seconds) {
            super(owner.getPopupHelper().getHandler());
            this.owner = owner;
            this.seconds = seconds;
        }

        protected void onCountdownTick(Integer t) {
            owner.startCountdown(seconds - 1);
        }

        @Override
        protected void onResult(Object result) {
            onCountdownTick((Integer) result);
        }

        @Override
        protected Object doInBackground() {
            return sleepOneSecond();
        }

        protected Integer sleepOneSecond() {
            try {
                // An interrupted sleep is swallowed, so that tick can end in less than a second.
                Thread.sleep(1000L);
            } catch (Exception ex) {
            }
            return 0;
        }
    }
}
