package com.zaldetix.xy.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.feedback.ui.FeedBackActivity;
import com.zaldetix.xy.user.ui.SettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** Send feedback from the settings: the backend keeps it and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackIsStoredAndTheScreenCloses() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        Activity settings = AppHost.launch(AppHost.intent(SettingActivity.class));
        settings.findViewById(R.id.user_setting_feedback).performClick();
        Activity feedback = AppHost.followNext(settings);
        assertTrue(String.valueOf(feedback), feedback instanceof FeedBackActivity);

        String text = "希望能按作物筛选问题 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.kill_user_text)).setText(text);
        ((EditText) feedback.findViewById(R.id.kill_user_reason)).setText("13800000003");
        AppHost.settle(200); // taps closer than 150 ms count as one
        ((BaseTitleBar) feedback.findViewById(R.id.title_bar)).getSubmitButton().performClick();
        assertTrue(AppHost.settleUntil(feedback::isFinishing, 3000));

        JSONArray all = backend.store.table("feedback");
        JSONObject last = all.getJSONObject(all.length() - 1);
        assertEquals(text, last.getString("content"));
        assertEquals("13800000003", last.getString("userinfo"));
        assertEquals(1003, last.getInt("uid"));
    }
}
