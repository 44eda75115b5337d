package com.zaldetix.xy.article.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Article requests: the favorite button toggles, and comment pages carry the cursor only when given. */
public class ArticleRequestTest {

    @Test
    public void favoriteTogglesOnTheCurrentState() {
        FavoRequest add = new FavoRequest(7, 0);
        assertEquals("http://api.example/article/submit/addfavo", add.getUrl());
        assertTrue(add.buildFullUrl().endsWith("?articleid=7"));
        assertEquals("http://api.example/article/submit/delfavo", new FavoRequest(7, 1).getUrl());
        assertEquals(1, add.getMethod());
    }

    @Test
    public void commentPagesSendTheLastIdOnlyWhenGiven() {
        CommentListRequest first = new CommentListRequest(0, 15, 7);
        assertTrue(first.getUrl().startsWith("http://api.example/article/comments?"));
        assertTrue(first.getUrl().contains("articleid=7"));
        assertFalse(first.getUrl().contains("lastid"));
        assertTrue(new CommentListRequest(15, 15, 7, 42).getUrl().contains("lastid=42"));
        assertEquals(0, first.getMethod());
    }
}
