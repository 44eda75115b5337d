/*
 * Trampoline for push notifications and deep links. onCreate resolves a target intent, finishes
 * itself at once, and starts the target, or starts WelcomeActivity with the target as an extra
 * when the application is not yet initialized. A target from DeepLinkRouter is used as it stands;
 * otherwise the BUNDLE_PUSH_INTENT extra is used only after restrictToOwnActivities accepts it. No
 * animations or swipe-back apply, and back and home are swallowed while the screen is open.
 */
package com.zaldetix.xy.base.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.web.DeepLinkRouter;

/**
 * 推送跳转页
 */
public class PushActivity extends BaseActivity {

    @Override
    public void playEnterAnim(int in, int out) {
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void playExitAnim(int in, int out) {
    }

    public Intent getPushIntent() {
        Intent intent = null;
        try {
            // Any exception while reading the extra yields null, which leads onCreate to finish
            // without starting anything.
            intent = getIntent().getParcelableExtra("BUNDLE_PUSH_INTENT");
        } catch (Exception e) {
        }
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        Intent routeIntent = DeepLinkRouter.resolveViewIntent(getIntent(), this);
        if (routeIntent != null && getIntent() != null) {
            getIntent().putExtra("BUNDLE_PUSH_INTENT", routeIntent);
        }

        Intent intent = getPushIntent();
        if (routeIntent == null) {
            intent = restrictToOwnActivities(intent);
        }
        if (intent == null) {
            finish();
        } else {
            // Finishes in both branches; the target, if any, is started afterwards from the
            // finishing activity.
            finish();
            PDApplication app = PDApplication.getInstance();
            if (app.isInitialized()) {
                this.startActivity(intent);
            } else {
                Intent intent2 = new Intent(this, WelcomeActivity.class);
                intent2.putExtra("BUNDLE_PUSH_INTENT", intent);
                this.startActivity(intent2);
            }
        }
    }

    private Intent restrictToOwnActivities(Intent intent) {
        if (intent == null) return null;
        ComponentName component = intent.resolveActivity(getPackageManager());
        // Only intents that resolve to an activity in this app's own package pass; unresolvable
        // ones yield null.
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return null;
        }
        // Clears the read and write URI grant flags, so the forwarded intent passes on no URI
        // permissions.
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return intent;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME: {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
