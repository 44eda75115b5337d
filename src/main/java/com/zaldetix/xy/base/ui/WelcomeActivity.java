package com.zaldetix.xy.base.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.update.StartupManager;

/**
 * 启动页. Marks the application initialised, shows the start-up page that StartupManager saved
 * while it is valid, then opens MainActivity (with GuideActivity over it on the first start) and
 * hands on the BUNDLE_PUSH_INTENT that PushActivity routed through here.
 */
public class WelcomeActivity extends BaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean left = false;

    private final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            openMain(null);
        }
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_welcome);
        PDApplication.getInstance().markInitialized();

        final StartupManager.StartupInfo startup = StartupManager.loadStartup();
        ImageView startupImage = findViewById(R.id.startup_image);
        if (startup.isValid()) {
            startupImage.setImageBitmap(BitmapFactory.decodeFile(startup.getFilePath()));
            startupImage.setVisibility(View.VISIBLE);
            startupImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMain(startup);
                }
            });
            handler.postDelayed(openMain, 3000);
        } else {
            startupImage.setVisibility(View.GONE);
            handler.postDelayed(openMain, 1000);
        }
    }

    /**
     * Opens the home screen, then the start-up page's target or the push target on top of it.
     */
    private void openMain(StartupManager.StartupInfo startup) {
        if (left) return;
        left = true;
        handler.removeCallbacks(openMain);
        startActivity(new Intent(this, MainActivity.class));
        // The guide opens once, over the home screen, on the first start.
        if (!SharedPrefs.getInstance().getBoolean("KEY_GUIDE_WELCOME", false)) {
            SharedPrefs.getInstance().putBoolean("KEY_GUIDE_WELCOME", true);
            startActivity(new Intent(this, GuideActivity.class));
        }
        Intent pushIntent = getIntent().getParcelableExtra("BUNDLE_PUSH_INTENT");
        if (pushIntent != null) {
            startActivity(pushIntent);
        } else if (startup != null) {
            startup.open(this);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
