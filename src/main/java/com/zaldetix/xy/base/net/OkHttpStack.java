/*
 * Volley HTTP stack that keeps HurlStack's request handling but opens each HttpURLConnection
 * through OkHttp, all on the one OkHttpClient held here. RequestManager also calls
 * createConnection directly for plain downloads.
 */
package com.zaldetix.xy.base.net;

import com.android.volley.toolbox.HurlStack;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

class OkHttpStack extends HurlStack {

    private OkHttpClient okHttpClient;

    OkHttpStack() {
        this(new OkHttpClient());
    }

    private OkHttpStack(OkHttpClient client) {
        okHttpClient = client;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) {
        // A new factory on each call, but each one wraps the same client.
        OkUrlFactory stackClient = new OkUrlFactory(okHttpClient);
        return stackClient.open(url);
    }

}
