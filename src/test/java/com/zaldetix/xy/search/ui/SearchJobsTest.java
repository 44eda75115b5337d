package com.zaldetix.xy.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.ui.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** Search: the mixed search with hot words and history, and the three "more results" lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private static String shown(Activity activity) {
        return String.join("\n", AppHost.texts(activity));
    }

    /** A question, a user and an article that the word finds, stored as the app and operator store them. */
    private static void findable(Backend backend, String word) throws Exception {
        Backend.Store s = backend.store;
        s.table("questions").put(new JSONObject().put("qid", s.nextId("questions", "qid")).put("content", word + "什么时候施肥好？")
                .put("asker", new JSONObject().put("id", 1001).put("name", "老王种菜")).put("asktime", System.currentTimeMillis() / 1000));
        s.table("users").put(new JSONObject().put("id", s.nextId("users", "id")).put("name", word + "大户").put("utype", 1));
        s.table("article_list").put(new JSONObject().put("id", s.nextId("article_list", "id")).put("title", word + "的避雨栽培")
                .put("sendtime", 1765000000));
    }

    private static Activity moreResults(Class<? extends Activity> cls, String word) throws Exception {
        findable(AppHost.boot(), word);
        return AppHost.launch(AppHost.intent(cls).putExtra("BUNDLE_SEARCH_TEXT", word));
    }

    @Test
    public void searchFindsQuestionsArticlesAndUsersAndKeepsTheHistory() throws Exception {
        findable(AppHost.boot(), "蓝莓");
        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        main.findViewById(R.id.search).performClick();
        Activity search = AppHost.followNext(main);
        AppHost.settle(1000);
        assertTrue(shown(search), search instanceof SearchListActivity && shown(search).contains("草莓保温"));
        AppHost.tap(search, "草莓保温");
        AppHost.settle(1000);
        assertTrue(shown(search), shown(search).contains("冬季草莓保温的五个要点"));

        ((EditText) search.findViewById(R.id.search_search_text)).setText("蓝莓");
        AppHost.settle(200);
        search.findViewById(R.id.search_search_btn).performClick();
        AppHost.settle(1000);
        String results = shown(search);
        assertTrue(results, results.contains("蓝莓什么时候施肥好？") && results.contains("蓝莓大户")
                && results.contains("蓝莓的避雨栽培"));

        Activity again = AppHost.launch(AppHost.intent(SearchListActivity.class));
        assertTrue(shown(again), AppHost.texts(again).contains("蓝莓"));
    }

    @Test
    public void anArticlePutForwardShowsBeforeASearchAndOpens() throws Exception {
        AppHost.boot();
        Activity search = AppHost.launch(AppHost.intent(SearchListActivity.class));
        assertTrue(shown(search), AppHost.texts(search).contains("种子包衣能不能自己做"));
        AppHost.tap(search, "种子包衣能不能自己做");
        Intent article = shadowOf(search).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(4, article.getIntExtra("id", 0));
    }

    @Test
    public void moreQuestionResultsListTheMatchingQuestions() throws Exception {
        String shown = shown(moreResults(QuestionSearchListActivity.class, "猕猴桃"));
        assertTrue(shown, shown.contains("猕猴桃什么时候施肥好？"));
        assertFalse(shown, shown.contains("黄瓜叶片出现黄色斑点，边缘发干，是什么病？"));
    }

    @Test
    public void moreArticleResultsListTheMatchingArticles() throws Exception {
        String shown = shown(moreResults(ArticleSearchListActivity.class, "花椒"));
        assertTrue(shown, shown.contains("花椒的避雨栽培"));
        assertFalse(shown, shown.contains("种子包衣能不能自己做"));
    }

    @Test
    public void moreUserResultsListTheMatchingUsers() throws Exception {
        String shown = shown(moreResults(UserSearchListActivity.class, "核桃"));
        assertTrue(shown, shown.contains("核桃大户"));
        assertFalse(shown, shown.contains("老王种菜"));
    }
}
