package com.zaldetix.xy.article.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CommentListRequest extends BaseRequest {

    /**
     * First page of an article's comments.
     */
    public CommentListRequest(int offset, int limit, int articleId) {
        super("http://api.example/article/comments" + new QueryBuilder()
                .add("offset", offset)
                .add("limit", limit)
                .add("articleid", articleId)
                .build());
    }

    /**
     * Later pages also send the id of the last comment shown as "lastid".
     */
    public CommentListRequest(int offset, int limit, int articleId, int lastId) {
        super("http://api.example/article/comments" + new QueryBuilder()
                .add("offset", offset)
                .add("limit", limit)
                .add("articleid", articleId)
                .add("lastid", lastId)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
