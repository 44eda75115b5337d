package com.zaldetix.xy.base.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.main.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The start: WelcomeActivity leads to MainActivity, whose first tab lists the backend's questions. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void startLeadsToTheQuestionFeed() throws Exception {
        Backend backend = AppHost.boot();
        Activity shown = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        assertTrue(shown instanceof MainActivity);
        assertTrue(PDApplication.getInstance().isInitialized());
        List<String> texts = AppHost.texts(shown);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("问答", "致富经", "商城", "我")));
        // the feed is newest first: the two newest questions that the backend holds lead it
        List<JSONObject> questions = new ArrayList<>();
        JSONArray all = backend.store.table("questions");
        for (int i = 0; i < all.length(); i++) questions.add(all.getJSONObject(i));
        questions.sort((a, b) -> Long.compare(b.optLong("asktime"), a.optLong("asktime")));
        assertTrue(texts.toString(), texts.contains(questions.get(0).getString("content")));
        assertTrue(texts.toString(), texts.contains(questions.get(1).getString("content")));
    }
}
