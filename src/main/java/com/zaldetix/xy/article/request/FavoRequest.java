package com.zaldetix.xy.article.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class FavoRequest extends BaseRequest {

    /**
     * Toggles the favorite: favo is the article's current state, so 1 removes it from the
     * favorites and 0 adds it.
     */
    public FavoRequest(int articleId, int favo) {
        super(favo == 1 ? "http://api.example/article/submit/delfavo"
                : "http://api.example/article/submit/addfavo");
        addParam("articleid", articleId + "");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
