package com.zaldetix.xy.push.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;

/**
 * 推送浮窗 控制器
 */
public class PushWindowController {

    private static PushWindowController instance;

    public static PushWindowController getInstance() {
        if (instance == null) {
            instance = new PushWindowController();
        }

        return instance;
    }

    public void showFlowBar(int qid) {
        FlowBarWindow.getInstance().showFlowBar(qid);
    }

    public void hideFlowBar() {
        FlowBarWindow.getInstance().hideFlowBar();
    }

    public void showChatFlowBar(int qid){FlowBarWindow.getInstance().showChatFlowBar(qid);}

    public void showFlowBarIfMatch(int qid) {
        FlowBarWindow.getInstance().showFlowBarIfMatch(qid);
    }

    public void hideFlowBarIfMatch(int qid) {
        FlowBarWindow.getInstance().hideFlowBarIfMatch(qid);
    }

    public void removeFlowBarIfMatch(int qid) {
        FlowBarWindow.getInstance().removeFlowBarIfMatch(qid);
    }

    // Android 6.0 以上需要悬浮窗权限
    public void requestOverlayPermission(BaseActivity activity) {
        UserModel userModel = UserManager.getInstance().getUserModel();
        // Only owner or special users are asked; others never see the permission screen.
        if (!userModel.vipUser && !userModel.specialUser)
            return;

        // Before Android 6.0 the overlay permission is granted at install, so there is nothing to
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        if (!Settings.canDrawOverlays(activity)) {
            // The settings screen may not exist on some devices; the failure is absorbed and no
            // toast is shown.
            try {
                //跳转到悬浮窗权限设置界面
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                ToastHelper.getInstance().setText("为了方便正常使用，请点击允许！").show();

            } catch (RuntimeException e) {

            }
        }
    }

}
