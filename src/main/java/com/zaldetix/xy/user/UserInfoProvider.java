package com.zaldetix.xy.user;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.user.model.UserModel;

import org.json.JSONObject;

public class UserInfoProvider extends ContentProvider{
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s", UserInfoProvider.class.getName()));
    private UserModel userModel = new UserModel();
    public UserInfoProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return applyUserInfo(ConfigStore.load("KEY_USERINFO", ""));
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method){
            case "METHOD_WRITE_USERINFO":
                if (applyUserInfo(arg)){
                    ConfigStore.store("KEY_USERINFO", arg);
                }
            case "METHOD_READ_USERINFO":
            default:
                extras.putParcelable("BUNDLE_USERINFO", userModel);
        }
        return extras;
    }

    private boolean applyUserInfo(String result) {
        boolean success = false;
        try {
            if (TextUtils.isEmpty(result)){
                ConfigStore.store("KEY_USERINFO", "");
                userModel = new UserModel();
            } else {
                userModel.parseJson(new JSONObject(result).optJSONObject("userinfo"));
            }
            success = true;
        } catch (Throwable e){

        }
        return success;
    }
}
