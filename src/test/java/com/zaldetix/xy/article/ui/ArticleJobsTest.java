package com.zaldetix.xy.article.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.WelcomeActivity;
import com.zaldetix.xy.user.ui.FavoActivity;
import com.zaldetix.xy.web.WebInterface;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The article jobs: the 致富经 tab, a category list, reading an article, its comments, favorites. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    @Test
    public void articlesTabListsTheArticlesNewestFirst() throws Exception {
        AppHost.boot();
        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        AppHost.tap(main, "致富经");
        AppHost.settle(1500);
        List<String> texts = AppHost.texts(main);
        int newest = texts.indexOf("种子包衣能不能自己做"), oldest = texts.indexOf("大棚黄瓜霜霉病的识别与防治");
        assertTrue(texts.toString(), newest >= 0 && oldest > newest);
    }

    @Test
    public void categoryListOpensTheArticleOnItsPage() throws Exception {
        AppHost.boot();
        Activity list = AppHost.launch(AppHost.intent(ArticleActivity.class));
        AppHost.tap(list, "苹果树冬剪的时间和方法");
        Activity detail = AppHost.followNext(list);
        AppHost.settle(1000);
        assertTrue(detail instanceof ArticleDetailActivity);
        WebView web = (WebView) ((FrameLayout) detail.findViewById(R.id.inner_webview)).getChildAt(0);
        assertEquals("http://h5xy.zaldetix.com/question/Article?id=3", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("Android") instanceof WebInterface);
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("赞 0"));
    }

    @Test
    public void readerLikesFavoritesAndCommentsOnAnArticle() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        Activity detail = AppHost.launch(AppHost.intent(ArticleDetailActivity.class).putExtra("id", 1));
        AppHost.viewWithText(detail, "赞 0").performClick();
        AppHost.settle(800);
        AppHost.viewWithText(detail, "收藏").performClick();
        AppHost.settle(800);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("赞 1") && texts.contains("已收藏"));

        AppHost.tap(detail, "分享");
        AppHost.settle(300);
        detail.findViewById(R.id.share_wx).performClick();
        AppHost.settle(800);
        assertTrue(backend.store.table("shares").toString(),
                backend.store.table("shares").toString().contains("Article?id=1"));

        detail.findViewById(R.id.artcile_tv).performClick();
        ((EditText) detail.findViewById(R.id.shop_cmt_submit_edittext)).setText("霜霉病讲得很清楚");
        AppHost.settle(300);
        detail.findViewById(R.id.shop_cmt_submit_button).performClick();
        AppHost.settle(1000);
        Activity comments = AppHost.followNext(detail);
        AppHost.settle(1000);
        assertTrue(comments instanceof ArticleCmtListActivity);
        assertTrue(AppHost.texts(comments).toString(), AppHost.texts(comments).contains("霜霉病讲得很清楚"));
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("评论 1"));
    }

    @Test
    public void commentListShowsAndPostsComments() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1002);
        Activity comments = AppHost.launch(AppHost.intent(ArticleCmtListActivity.class).putExtra("id", 2));
        ((EditText) comments.findViewById(R.id.shop_cmt_submit_edittext)).setText("草莓夜里要盖两层");
        comments.findViewById(R.id.shop_cmt_submit_button).performClick();
        AppHost.settle(1200);
        List<String> texts = AppHost.texts(comments);
        assertTrue(texts.toString(), texts.contains("草莓夜里要盖两层") && texts.contains("李专家"));
        JSONObject stored = backend.store.find("article_comments", "content", "草莓夜里要盖两层");
        assertNotNull(stored);
        assertEquals(2, stored.getInt("articleid"));
    }

    @Test
    public void favoritesTabListsTheUsersFavoriteArticles() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1090);
        Activity detail = AppHost.launch(AppHost.intent(ArticleDetailActivity.class).putExtra("id", 4));
        AppHost.viewWithText(detail, "收藏").performClick();
        AppHost.settle(800);
        Activity favo = AppHost.launch(AppHost.intent(FavoActivity.class));
        favo.findViewById(R.id.article_tab_2).performClick();
        AppHost.settle(1000);
        // The tab starts a smooth scroll, which moves as frames are drawn; the host draws none, so
        // the pager's frames are run here.
        ViewPager pager = (ViewPager) favo.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < 40 && pager.getScrollX() != 2 * pager.getWidth(); i++) {
            pager.computeScroll();
            AppHost.settle(50);
        }
        assertTrue(AppHost.texts(favo).toString(), AppHost.texts(favo).contains("种子包衣能不能自己做"));
    }
}
