package com.zaldetix.xy.question.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/** Asking a free question with a photo: the photo goes to the OSS bucket, the question is stored. */
@RunWith(RobolectricTestRunner.class)
public class SubmitQuestionContentActivityTest {

    private int firstNew;

    @Before
    public void noteTheStore() throws Exception {
        firstNew = AppHost.boot().store.nextId("questions", "qid");
    }

    @After
    public void dropTheQuestionsAdded() throws Exception {
        QuestionDetailListActivityTest.dropQuestionsFrom(firstNew);
    }

    @Test
    public void askWithAPhotoThenSeeItPosted() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        Activity ask = AppHost.launch(AppHost.intent(SubmitQuestionContentActivity.class));

        // the photo picker answers one picture, as ImageSelectActivity does
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "leaf.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ViewGroup grid = (ViewGroup) ask.findViewById(R.id.submit_question_camera);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra("BUNDLE_IMAGESELECT_TAG", pick.getStringExtra("BUNDLE_IMAGESELECT_TAG"))
                .putStringArrayListExtra("BUNDLE_IMAGEARRAY", new ArrayList<>(java.util.Arrays.asList(photo.getPath())));
        shadowOf(ask).receiveResult(pick, 1, picked);
        AppHost.settleUntil(() -> grid.getChildCount() == 2, 10000);

        ((EditText) ask.findViewById(R.id.submit_question_content_edittext)).setText("玉米叶子卷起来发黄是缺什么？");
        AppHost.settle(300);
        AppHost.tap(ask, "提交");
        AppHost.settle(1500);

        JSONArray all = backend.store.table("questions");
        JSONObject q = all.getJSONObject(all.length() - 1);
        assertEquals("玉米叶子卷起来发黄是缺什么？", q.getString("content"));
        assertEquals(1003, q.getJSONObject("asker").getInt("id"));
        assertEquals(39.9834, q.getDouble("lat"), 0.0001); // the form's own fix, not the draft's
        assertEquals(1, q.getJSONArray("picUrls").length());
        // the picture URL the backend hands out serves the uploaded bytes
        try (InputStream in = new URL(q.getJSONArray("picUrls").getString(0)).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
            assertTrue(got.size() > 0);
        }

        Activity posted = AppHost.followNext(ask);
        assertTrue(String.valueOf(posted), posted instanceof QuestionSuccessActivity);
        assertEquals(q.getInt("qid"), posted.getIntent().getIntExtra("BUNDLE_QID", 0));
        AppHost.settle(800);
        String article = backend.store.table("article_list").getJSONObject(0).getString("title");
        assertTrue(AppHost.texts(posted).toString(), AppHost.texts(posted).contains(article));
    }

    @Test
    public void askAgainAfterPostingStartsWithAnEmptyForm() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        ActivityController<SubmitQuestionContentActivity> form = Robolectric.buildActivity(
                SubmitQuestionContentActivity.class, AppHost.intent(SubmitQuestionContentActivity.class)).setup();
        AppHost.settle(1000);
        ((EditText) form.get().findViewById(R.id.submit_question_content_edittext)).setText("黄瓜叶片有白粉怎么办？");
        form.pause().resume(); // the draft is kept, as when the user steps away
        AppHost.settle(500);
        AppHost.tap(form.get(), "提交");
        AppHost.settle(1500);
        form.pause().stop();
        AppHost.settle(500);

        Activity posted = AppHost.followNext(form.get());
        AppHost.tap(posted, "继续提问");
        Activity again = AppHost.followNext(posted);
        assertTrue(String.valueOf(again), again instanceof SubmitQuestionContentActivity);
        AppHost.settle(1000);
        assertEquals("", ((EditText) again.findViewById(R.id.submit_question_content_edittext)).getText().toString());
    }
}
