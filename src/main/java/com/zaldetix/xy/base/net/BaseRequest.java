/*
 * Describes one HTTP request: a url, parameters, and caching and signing flags that the request
 * layer reads through package-private getters. buildFullUrl appends the url-encoded parameters as
 * a query string, and that string is also the cache key. getHeaders packs app, device, location
 * and user values into one encoded header. QueryBuilder does the encoding for both.
 */
package com.zaldetix.xy.base.net;

import android.text.TextUtils;

import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.baidumap.LocationInfo;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.AppIdProvider;
import com.zaldetix.xy.utils.DensityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest {

    /**
     * Stays 0, since this class has no setter for it.
     */
    private int retryCount = 0;

    private boolean cacheEnabled = false;
    private boolean signEnabled = false;
    private boolean forceRefresh = false;

    /**
     * The base class returns 0; subclasses may override this, as with getMethod.
     */
    public int getTimeout() {
        return 0;
    }

    public BaseRequest setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public BaseRequest setSignEnabled(boolean signEnabled) {
        this.signEnabled = signEnabled;
        return this;
    }

    int getRetryCount() {
        return retryCount;
    }

    /**
     * 1 makes RequestManager send the body encrypted and decrypt the answer, 0 leaves both plain.
     */
    public int getEncryptType() {
        return signEnabled ? 1 : 0;
    }

    /**
     * With forceRefresh set, the saved answer is not shown first; the fresh one is still saved.
     */
    public BaseRequest setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    /**
     * Example: cacheEnabled true with forceRefresh true gives isUseCache false but isSaveCache
     * true.
     */
    boolean isUseCache() {
        return cacheEnabled && !forceRefresh;
    }

    boolean isSaveCache() {
        return cacheEnabled;
    }

    /**
     * Url and parameters: requests with equal keys run one at a time and share one cache file.
     */
    String getCacheKey() {
        return buildFullUrl();
    }


    public int getMethod() {
        return 1;
    }

    private final String url;
    /**
     * Keys are unique: a second addParam with the same key replaces the value.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, String> headers = new HashMap<String, String>();

    public BaseRequest(String url) {
        this.url = url;
    }

    /**
     * Drops empty or null keys and null values; an empty string value is kept.
     */
    public void addParam(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
    }

    public String getUrl() {
        return url;
    }

    Map<String, String> getParams() {
        return params;
    }


    /**
     * Query order follows HashMap iteration, not the order of addParam calls. With no params the
     * result is the url followed by a lone "?".
     */
    public String buildFullUrl() {
        return url + new QueryBuilder(params).build();
    }

    /**
     * Rebuilds the header on every call from the current app, location and user state, replacing
     * the previous X-NONGYS value. Null values, such as an unset city, are left out, and
     * build(false) omits the leading "?".
     */
    Map<String, String> getHeaders() {
        String header = new QueryBuilder().add("aid", AppIdProvider.getAppId())
                .add("ver", DensityUtils.getVersionName(PDApplication.getInstance()))
                .add("sys", DensityUtils.getOsVersion())
                .add("fr", "android")
                .add("um", DensityUtils.getChannel())
                .add("province", LocationInfo.getInstance().province)
                .add("city", LocationInfo.getInstance().city)
                .add("district", LocationInfo.getInstance().district)
                .add("vc", DensityUtils.getVersionCode(PDApplication.getInstance()) + "")
                .add("nongysid", UserManager.getInstance().getNongyisId())
                .add("token", UserManager.getInstance().getToken())
                .build(false);
        headers.put("X-NONGYS", header);
        return headers;
    }


    public static class QueryBuilder {
        private Map<String, String> params;

        public QueryBuilder() {
            this(new HashMap<String, String>());
        }

        /**
         * Keeps the given map itself, so add writes into it; buildFullUrl passes the request's
         * params and only reads them.
         */
        public QueryBuilder(Map<String, String> params) {
            this.params = params;
        }

        private QueryBuilder put(String key, Object value) {
            if (!TextUtils.isEmpty(key) && value != null) {
                params.put(key, value.toString());
            }
            return this;
        }

        public QueryBuilder add(String key, Object value) {
            return put(key, value);
        }

        public String build() {
            return build(true);
        }

        /**
         * Only values are URL-encoded as UTF-8; keys go in as they are, and a failed encoding
         * falls back to the raw value. Example: {q: "a b"} gives "?q=a+b", and further entries are
         * joined with "&".
         */
        public String build(boolean withQuestionsMark) {
            StringBuilder sb = new StringBuilder();
            if (withQuestionsMark) {
                sb.append("?");
            }
            String key, value;
            int i = 0;
            for (String s : params.keySet()) {
                key = s;
                try {
                    value = URLEncoder.encode(params.get(s), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    value = params.get(s);
                }
                if (i == 0) {
                    sb.append(key).append("=").append(value);
                } else {
                    sb.append("&").append(key).append("=").append(value);
                }
                i++;
            }
            return sb.toString();
        }
    }
}
