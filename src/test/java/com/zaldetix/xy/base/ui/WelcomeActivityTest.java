package com.zaldetix.xy.base.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.main.ui.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: WelcomeActivity leads to MainActivity, whose first tab lists the backend's questions. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void startLeadsToTheQuestionFeed() throws Exception {
        AppHost.boot();
        Activity shown = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        assertTrue(shown instanceof MainActivity);
        assertTrue(PDApplication.getInstance().isInitialized());
        List<String> texts = AppHost.texts(shown);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("问答", "致富经", "商城", "我")));
        assertTrue(texts.toString(), texts.contains("番茄大棚里白粉虱很多，用什么药效果好？"));
        assertTrue(texts.toString(), texts.contains("黄瓜叶片出现黄色斑点，边缘发干，是什么病？"));
    }
}
