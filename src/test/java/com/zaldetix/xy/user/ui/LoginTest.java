package com.zaldetix.xy.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.user.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/**
 * The sign-in jobs: phone + SMS code, WeChat, QQ, password, the SMS-code screen, register,
 * forgot password, change password, bind phone and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @org.junit.Before
    public void noSignInPending() {
        // a static flag the login screen reads on resume; another screen's sign-in may have left it
        LoginNewActivity.loggedIn = false;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String smsCode(Backend backend, String phone) throws Exception {
        return backend.store.find("user_smscodes", "phone", phone).getString("code");
    }

    /** The uid that the backend's session of the app's token names, checked against the app's. */
    private static int signedInUid(Backend backend) throws Exception {
        JSONObject session = backend.store.find("sessions", "token", UserManager.getInstance().getToken());
        assertNotNull("no session for the app's token", session);
        assertEquals(session.getInt("uid"), UserManager.getInstance().getUserModel().userId);
        return session.getInt("uid");
    }

    /** The password screen as the sign-in screen's 密码登录 link opens it; answers what its control opens. */
    private static Activity fromPasswordLogin(int control) throws Exception {
        Activity login = AppHost.launch(AppHost.intent(LoginNewActivity.class));
        LoginActivity.loggedIn = true; // as an earlier sign-in on another screen leaves it
        AppHost.tap(login, "密码登录");
        Activity password = AppHost.followNext(login);
        AppHost.settle(300);
        assertFalse("the password screen closed by itself", password.isFinishing());
        password.findViewById(control).performClick();
        Activity next = AppHost.followNext(password);
        AppHost.settle(1000);
        return next;
    }

    private static JSONObject userWithPassword(Backend backend, String phone, String pwd) throws Exception {
        JSONObject user = new JSONObject().put("id", backend.store.nextId("users", "id")).put("name", "测试" + phone)
                .put("phone", phone).put("utype", 1);
        backend.store.table("users").put(user);
        backend.store.table("user_pwds").put(new JSONObject().put("uid", user.getInt("id")).put("pwd", pwd));
        return user;
    }

    @Test
    public void phoneAndSmsCodeSignsIn() throws Exception {
        Backend backend = AppHost.boot();
        Activity login = AppHost.launch(AppHost.intent(LoginNewActivity.class));
        type(login, R.id.phone, "13800000003");
        login.findViewById(R.id.login).performClick();
        AppHost.settle(600);
        String code = smsCode(backend, "13800000003");
        int[] boxes = {R.id.input1, R.id.input2, R.id.input3, R.id.input4};
        for (int i = 0; i < 4; i++) type(login, boxes[i], code.substring(i, i + 1));
        login.findViewById(R.id.ok).performClick();
        AppHost.settle(600);

        assertTrue(login.isFinishing());
        assertEquals(1003, signedInUid(backend));
    }

    @Test
    public void wrongSmsCodeSignsNobodyIn() throws Exception {
        Backend backend = AppHost.boot();
        UserManager.getInstance().writeUserInfo("");
        Activity login = AppHost.launch(AppHost.intent(LoginNewActivity.class));
        type(login, R.id.phone, "13800000001");
        login.findViewById(R.id.login).performClick();
        AppHost.settle(600);
        String wrong = smsCode(backend, "13800000001").equals("0000") ? "1111" : "0000";
        int[] boxes = {R.id.input1, R.id.input2, R.id.input3, R.id.input4};
        for (int i = 0; i < 4; i++) type(login, boxes[i], wrong.substring(i, i + 1));
        login.findViewById(R.id.ok).performClick();
        AppHost.settle(600);

        assertTrue(!login.isFinishing());
        assertEquals(0, UserManager.getInstance().getUserModel().userId);
        assertEquals("", ((EditText) login.findViewById(R.id.input1)).getText().toString());
    }

    @Test
    public void weChatSignInMakesAndSignsInItsUser() throws Exception {
        Backend backend = AppHost.boot();
        Activity login = AppHost.launch(AppHost.intent(LoginNewActivity.class));
        login.findViewById(R.id.login_wx).performClick();
        AppHost.settle(300);
        Activity entry = AppHost.followNext(login);
        AppHost.settleUntil(entry::isFinishing, 5000);

        assertTrue(entry.isFinishing());
        // back in front, the login screen sees the sign-in and closes
        new android.app.Instrumentation().callActivityOnResume(login);
        assertTrue(login.isFinishing());
        JSONObject link = backend.store.find("user_sns", "kind", "weixin");
        assertEquals(link.getInt("uid"), signedInUid(backend));
    }

    @Test
    public void qqSignInMakesAndSignsInItsUser() throws Exception {
        Backend backend = AppHost.boot();
        Activity login = AppHost.launch(AppHost.intent(LoginNewActivity.class));
        login.findViewById(R.id.login_qq).performClick();
        AppHost.settle(800);

        assertTrue(login.isFinishing());
        JSONObject link = backend.store.find("user_sns", "kind", "qq");
        assertEquals(link.getInt("uid"), signedInUid(backend));
    }

    @Test
    public void registeredPhoneGoesToPasswordLogin() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject user = userWithPassword(backend, "13900000021", "secret21");
        Activity reg = fromPasswordLogin(R.id.reg);
        type(reg, R.id.phone_number, "13900000021");
        reg.findViewById(R.id.submit).performClick();
        AppHost.settle(600);
        Activity login = AppHost.followNext(reg);
        assertTrue(login instanceof PhoneLoginActivity);
        AppHost.settle(200);
        type(login, R.id.login_input_username, "13900000021");
        type(login, R.id.login_input_password, "secret21");
        login.findViewById(R.id.login_button_submit).performClick();
        AppHost.settle(600);

        assertTrue(login.isFinishing());
        assertEquals(user.getInt("id"), signedInUid(backend));
    }

    @Test
    public void newPhoneRegistersWithCodeAndPassword() throws Exception {
        Backend backend = AppHost.boot();
        Activity reg1 = fromPasswordLogin(R.id.reg);
        type(reg1, R.id.phone_number, "13900000022");
        reg1.findViewById(R.id.submit).performClick();
        AppHost.settle(600);
        Activity reg2 = AppHost.followNext(reg1);
        AppHost.settle(200);
        reg2.findViewById(R.id.code_btn).performClick();
        AppHost.settle(600);
        type(reg2, R.id.code_input, smsCode(backend, "13900000022"));
        type(reg2, R.id.password_input, "secret22");
        reg2.findViewById(R.id.submit).performClick();
        AppHost.settle(600);

        JSONObject user = backend.store.find("users", "phone", "13900000022");
        assertEquals(user.getInt("id"), signedInUid(backend));
        assertEquals("secret22", backend.store.find("user_pwds", "uid", user.getInt("id")).getString("pwd"));
    }

    @Test
    public void smsLoginScreenSignsInWithCode() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject user = userWithPassword(backend, "13900000023", "x");
        Activity login = fromPasswordLogin(R.id.login_button_quick);
        type(login, R.id.sns_phone_input, "13900000023");
        login.findViewById(R.id.sns_code_submit).performClick();
        AppHost.settle(600);
        type(login, R.id.sns_code_input, smsCode(backend, "13900000023"));
        login.findViewById(R.id.sns_register_button_submit).performClick();
        AppHost.settle(600);

        assertTrue(login.isFinishing());
        assertEquals(user.getInt("id"), signedInUid(backend));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject user = userWithPassword(backend, "13900000024", "old24");
        Activity step1 = AppHost.launch(AppHost.intent(ResetPassword1Activity.class));
        type(step1, R.id.phone_input, "13900000024");
        step1.findViewById(R.id.code_btn).performClick();
        AppHost.settle(600);
        type(step1, R.id.code_input, smsCode(backend, "13900000024"));
        AppHost.settle(200);
        step1.findViewById(R.id.submit).performClick();
        Activity step2 = AppHost.followNext(step1);
        AppHost.settle(200);
        type(step2, R.id.password_input, "new24");
        step2.findViewById(R.id.submit).performClick();
        AppHost.settle(600);

        assertTrue(step2.isFinishing());
        assertEquals("new24", backend.store.find("user_pwds", "uid", user.getInt("id")).getString("pwd"));
        assertEquals(user.getInt("id"), signedInUid(backend));
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject user = userWithPassword(backend, "13900000025", "old25");
        AppHost.login(backend, user.getInt("id"));
        Activity settings = AppHost.launch(AppHost.intent(SettingActivity.class));
        settings.findViewById(R.id.user_setting_resetpwd).performClick();
        Activity reset = AppHost.followNext(settings);
        AppHost.settle(200);
        reset.findViewById(R.id.code_btn).performClick();
        AppHost.settle(600);
        type(reset, R.id.code_input, smsCode(backend, "13900000025"));
        type(reset, R.id.password_input, "new25");
        reset.findViewById(R.id.submit).performClick();
        AppHost.settleUntil(reset::isFinishing, 5000);

        assertTrue(reset.isFinishing());
        assertEquals("new25", backend.store.find("user_pwds", "uid", user.getInt("id")).getString("pwd"));
    }
}
