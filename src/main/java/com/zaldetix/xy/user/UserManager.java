package com.zaldetix.xy.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.ChatStateManager;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.baidumap.SelectAddressActivity;
import com.zaldetix.xy.base.dialog.AlertPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.RequestManager;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.push.model.PushMsgModel;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.question.model.EventModel;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.LogoutRequest;
import com.zaldetix.xy.user.request.UserInfoRequest;
import com.zaldetix.xy.user.ui.BindPhone1Activity;
import com.zaldetix.xy.user.ui.LoginNewActivity;
import com.zaldetix.xy.user.ui.UserCropActivity;
import com.zaldetix.xy.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    private static UserManager instance;
    private EventModel eventModel = new EventModel();
    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private void requestLogout(final BaseActivity activity) {
        PDApplication.getInstance().getExecutorHolder().send(new LogoutRequest(), new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
                activity.showLoading("退出账号中");
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                activity.hideLoading();
                ToastHelper.getInstance().setText("退出失败").show();
            }

            @Override
            public void parseData(JSONObject data, boolean isCache) throws JSONException {
                super.parseData(data, isCache);
                if (errNo == 0){
                    ConfigStore.store("KEY_PUSH_MSG", new PushMsgModel());
                    AddressManager2.getInstance().clearAddress();
                    setShopId(0);
                    writeUserInfo("");
                    setToken(data.optString("token", ""));
                }
            }

            @Override
            public void onSuccess(String response, boolean isCache) {
                super.onSuccess(response, isCache);
                activity.hideLoading();
                if (errNo == 0){
                    ToastHelper.getInstance().setText("退出成功").show();
                    PushWindowController.getInstance().hideFlowBar();
                    ChatStateManager.getInstance().reset();
                    Intent intent = new Intent();
                    intent.setClass(activity, MainActivity.class);
                    activity.startActivity(intent);
                    EventBus.getDefault().post(new SimpleEvent());
                    UserManager.getInstance().startLoginDefault();
                } else {
                    ToastHelper.getInstance().setText("退出失败").show();
                }
            }
        });
    }

    public String getNongyisId(){
        return SharedPrefs.getInstance().getString("nongysid", "");
    }

    public void setNongId(String mid){
        SharedPrefs.getInstance().putString("nongysid", mid);
    }

    public String getAppUrl(){
        String updateUrl = SharedPrefs.getInstance().getString("app_url", "http://api.example");
        if (TextUtils.isEmpty(updateUrl)){
            updateUrl = "http://api.example";
        }
        return updateUrl;
    }

    public void setAppUrl(String appUrl){
        SharedPrefs.getInstance().putString("app_url", appUrl);
    }

    public String getUpdateUrl(){
        String updateUrl = SharedPrefs.getInstance().getString("app_update_url", "http://api.example");
        if (TextUtils.isEmpty(updateUrl)){
            updateUrl = "http://api.example";
        }
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl){
        SharedPrefs.getInstance().putString("app_update_url", updateUrl);
    }

    public int getAppVer(){
        return SharedPrefs.getInstance().getInt("app_ver", DensityUtils.getVersionCode(PDApplication.getInstance()));
    }

    public void setAppVer(int ver){
        SharedPrefs.getInstance().putInt("app_ver", ver);
    }

    public String getAppContent(){
        return SharedPrefs.getInstance().getString("app_content", "功能更强大的版本，建议您更新：）");
    }

    public void setAppContent(String content){
        SharedPrefs.getInstance().putString("app_content", content);
    }

    public void startLogin(Bundle b){
        Intent intent = new Intent();
        intent.setClass(PDApplication.getInstance(), LoginNewActivity.class);
        if (b == null){
            b =new Bundle();
        }
        intent.putExtras(b);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PDApplication.getInstance().startActivity(intent);
    }

    public void startLoginDefault(){
        startLogin(null);
    }

    public void startBindPhone(boolean noJump){
        Intent intent = new Intent();
        intent.setClass(PDApplication.getInstance(), BindPhone1Activity.class);
        intent.putExtra("BUNDLE_JUMP", noJump);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PDApplication.getInstance().startActivity(intent);
    }

    public void startBindPhoneDefault(){
        startBindPhone(false);
    }


    public void logout(final BaseActivity activity){
        final int userId = getUserModel().userId;
        requestLogout(activity);
    }

    public void fetchUserInfo(final Runnable callback, RequestManager client){
        client.send(new UserInfoRequest(), new ApiCallback() {
            @Override
            public void parseData(JSONObject data, boolean isCache) throws JSONException {
                super.parseData(data, isCache);
                if (errNo == 0){
                    writeUserInfo(data.toString());
                }
            }

            @Override
            public void onSuccess(String response, boolean isCache) {
                super.onSuccess(response, isCache);
                if (callback != null){
                    callback.run();
                }
            }
        });
    }

    private synchronized UserModel readUserInfo(){
        UserModel userModel ;
        try {
            userModel = PDApplication.getInstance()
                    .getContentResolver().call(UserInfoProvider.CONTENT_URI,
                            "METHOD_READ_USERINFO", "", new Bundle())
                    .getParcelable("BUNDLE_USERINFO");
        } catch (Throwable e){
             userModel = new UserModel();
        }
        return userModel;
    }

    public synchronized void writeUserInfo(String result){
        PDApplication.getInstance().getContentResolver()
                .call(UserInfoProvider.CONTENT_URI, "METHOD_WRITE_USERINFO", result, new Bundle());
    }

    public void updateEvent(JSONObject data){
        eventModel.parse(data);
    }

    public EventModel getEventModel(){
        return eventModel;
    }

    public UserModel getUserModel() {
        return readUserInfo();
    }
    public String getToken(){
        return SharedPrefs.getInstance().getString("token", "");
    }

    public void setToken(String token){
        SharedPrefs.getInstance().putString("token", token);
    }

    public void setShopId(int shopId){
        SharedPrefs.getInstance().putInt("KEY_USERSHOPID", shopId);
    }
    public int getShopId(){
        return SharedPrefs.getInstance().getInt("KEY_USERSHOPID", 0);
    }

    public boolean isShopMatch(int shopId){
        return getUserModel().userId == shopId;
    }

    public boolean hasShop(){
        return getUserModel().userId > 0;
    }
    public boolean isNameEmpty(){
        return TextUtils.isEmpty(getUserModel().phone);
    }


    public boolean showPerfectInfoDialog(final BaseActivity activity){
        boolean dialogShowed = false;
        final UserModel userModel = UserManager.getInstance().getUserModel();
        if (UserManager.getInstance().hasShop()
                &&(userModel.cropList.isEmpty() || TextUtils.isEmpty(userModel.province))){
            final AlertPopupWindow popup = new AlertPopupWindow(activity);
            popup.show();
            popup.setTitle("为了更好的为您服务请您完善信息");
            popup.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    final UserModel userModel = UserManager.getInstance().getUserModel();
                    Intent intent;
                    if (UserManager.getInstance().hasShop() && userModel.cropList.isEmpty()){
                        intent = new Intent(activity, UserCropActivity.class);
                        activity.startActivity(intent);
                    }
                    if (UserManager.getInstance().hasShop() && TextUtils.isEmpty(userModel.province)){
                        intent = new Intent(activity, SelectAddressActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });
            dialogShowed = true;
        }
        return  dialogShowed;
    }
}
