/*
 * Runs the network operations over one Volley queue, one OkHttp-backed stack and one main-looper
 * handler. send removes duplicates by cache key and by callback data, can deliver a cached
 * response first, and then issues a StringRequest. Its body may be encrypted, and its reply is
 * decrypted and parsed on Volley's worker thread before the listener hands it to JsonTask.
 * uploadFile and downloadOssFile go through the storage client and downloadFile through the OkHttp
 * stack. Each reports through a task that shares the same tasks map and pending list. After
 * destroy, send, uploadFile and both downloads return at once.
 */
package com.zaldetix.xy.base.net;

import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.CryptoUtils;

import de.greenrobot.common.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestManager {

    private RequestQueue requestQueue;
    private ApiClient mainHandler;
    private OkHttpStack httpStack;
    /**
     * Maps a cache key to its callback. send refuses a key that is present, and JsonTask posts
     * nothing for a key that has been removed.
     */
    private ConcurrentHashMap<String, BaseCallback> tasks;
    /**
     * Data objects from ApiCallback.getData() whose requests are still running. contains uses
     * equals, so an equal object sent again gets only a finish event.
     */
    private ArrayList<Object> pendingKeys;

    /**
     * The queue runs on the OkHttp stack, and the handler is bound to the main looper.
     */
    public RequestManager() {
        httpStack = new OkHttpStack();
        requestQueue = Volley.newRequestQueue(PDApplication.getInstance(), httpStack);
        mainHandler = new ApiClient(Looper.getMainLooper());
        tasks = new ConcurrentHashMap<>();
        pendingKeys = new ArrayList<>();
    }

    public ApiClient getHandler() {
        return mainHandler;
    }

    /**
     * Removes only the callback entry: the request still runs, but its JsonTask finds no callback
     * and posts nothing.
     */
    public void cancel(BaseRequest request) {
        if (request != null && tasks != null) {
            tasks.remove(request.getCacheKey());
        }
    }

    /**
     * Returns with no callback event at all once destroy has run.
     */
    public void send(final BaseRequest request, final ApiCallback callback) {
        if (mainHandler.isCancelled()) {
            return;
        }

        final String taskKey = request.getCacheKey();
        // A request with the same cache key is already running, so the new callback gets onFinish
        // but no onStart or result.
        if (tasks.containsKey(taskKey)) {
            callback.dispatchFinish(mainHandler);
            return;
        }

        // getData() is called again rather than stored, so it must return an equal object on each
        // call for this check and the removal in JsonTask to match.
        if (callback.getData() != null) {
            if (pendingKeys.contains(callback.getData())) {
                callback.dispatchFinish(mainHandler);
                return;
            } else {
                pendingKeys.add(callback.getData());
            }
        }

        // Start is dispatched before the task is built and before any cache read or network call.
        callback.dispatchStart(mainHandler);

        final JsonTask jsonTask = new JsonTask(taskKey, mainHandler, tasks, pendingKeys, callback);
        // With cache on, the file is read and parsed in the background and its text is delivered
        // as a fromCache success. Only then is the network request sent, so the callback can get
        // onSuccess twice. The cached success is dispatched even when there was no file, with an
        // empty string as the result.
        if (!request.isUseCache()) {
            sendRequest(request, jsonTask);
        } else {
            new BackgroundTask(mainHandler) {
                // Passes the untyped result to the String overload below.
                @Override
                protected void onResult(Object result) {
                    onResult((String) result);
                }

                protected void onResult(String result) {
                    super.onResult(result);
                    jsonTask.onResponse(result, true);
                    sendRequest(request, jsonTask);
                }

                @Override
                protected Object doInBackground() {
                    return loadCache();
                }

                protected String loadCache() {
                    String result = jsonTask.readCache();
                    // Empty text skips parsing, so the callback's header and data fields keep
                    // their earlier values when there is no cache.
                    if (!TextUtils.isEmpty(result)) {
                        jsonTask.handleResponse(result, false, true);
                    }
                    return result;
                }
            }.execute();
        }
    }

    /**
     * params and headers are read once here, and the getParams and getHeaders overrides return
     * those same maps.
     */
    private void sendRequest(final BaseRequest request, final JsonTask jsonTask) {
        final Map params = request.getParams();
        final Map headers = request.getHeaders();
        StringRequest stringRequest = new StringRequest(request.getMethod(),
                request.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                jsonTask.onResponse(response, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                jsonTask.onError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            // Runs on Volley's network thread. The bytes are decoded as UTF-8 and, for encrypt
            // type 1, decrypted; other types leave the text unchanged. handleResponse fills the
            // callback before Volley delivers the listener on the main thread, so parsing is
            // finished by the time onSuccess runs. Any throwable becomes a ParseError and goes to
            // the error listener instead.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String result = new String(response.data, "UTF-8");
                    switch (request.getEncryptType()) {
                        case 0:
                            break;
                        case 1:
                            result = CryptoUtils.decrypt(result);
                            break;
                    }

                    // A present but empty header sets the value to the empty string instead of
                    // keeping the old one. An absent header changes nothing.
                    if (response.headers.containsKey("X-NONGID")) {
                        String nongId = response.headers.get("X-NONGID");
                        if (!TextUtils.isEmpty(nongId)) {
                            UserManager.getInstance().setNongId(nongId);
                        } else {
                            UserManager.getInstance().setNongId("");
                        }

                    }

                    jsonTask.handleResponse(result, request.isSaveCache(), false);
                    // Volley builds cache metadata here, but setShouldCache(false) below keeps it
                    // from being stored.
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Throwable e) {
                    return Response.error(new ParseError(e));
                }
            }

            // Type 1 sends text/plain because the body is the encrypted string. Other types keep
            // Volley's form content type.
            @Override
            public String getBodyContentType() {
                String contentType;
                switch (request.getEncryptType()) {
                    case 0:
                        contentType = super.getBodyContentType();
                        break;
                    case 1:
                        contentType = "text/plain; charset=" + getParamsEncoding();
                        break;
                    default:
                        contentType = super.getBodyContentType();
                        break;
                }
                return contentType;
            }

            // For type 1 the params are form-encoded with a trailing ampersand. For example, a=1
            // and b="x y" give "a=1&b=x+y&", and that string is encrypted. No params, or an empty
            // encrypted result, leaves the body null.
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                switch (request.getEncryptType()) {
                    case 0:
                        body = super.getBody();
                        break;
                    case 1:
                        Map<String, String> params = getParams();
                        if (params != null && params.size() > 0) {
                            StringBuilder encodedParams = new StringBuilder();
                            try {
                                for (Map.Entry<String, String> entry : params.entrySet()) {
                                    encodedParams.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
                                    encodedParams.append('=');
                                    encodedParams.append(URLEncoder.encode(entry.getValue(), getParamsEncoding()));
                                    encodedParams.append('&');
                                }
                                String result = CryptoUtils.encrypt(encodedParams.toString());
                                body = TextUtils.isEmpty(result) ? null : result.getBytes(getParamsEncoding());
                            } catch (UnsupportedEncodingException uee) {
                                throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
                            }
                        }
                        break;
                    default:
                        body = super.getBody();
                        break;
                }
                return body;
            }
        };

        // The arguments are initial timeout, retry count and backoff multiplier, so getTimeout()
        // sets the number of retries. With a multiplier of 1 Volley doubles the timeout on each
        // retry: 15 s, then 30 s, then 60 s.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, request.getTimeout(), 1f);
        stringRequest.setRetryPolicy(retryPolicy);
        // Volley's own cache is off; responses are cached only through JsonTask's files.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * The object key is the file's MD5 plus its extension, so "photo.jpg" becomes the digest
     * followed by ".jpg", and the same content always maps to the same key. A name with no dot
     * makes substring(-1) throw, which lands in the catch block like a read failure.
     */
    public void uploadFile(final File file, final UploadCallback callback) {
        if (mainHandler.isCancelled()) {
            return;
        }

        try {
            String name = file.getName();
            String regex = name.substring(name.lastIndexOf("."));
            final String objectKey = FileUtils.getMd5(file) + regex;
            PutObjectRequest request = new PutObjectRequest(OssHelper.getBucketName(), objectKey, file.getAbsolutePath());

            // The task is keyed by the request's toString(), not by the object key.
            final UploadTask uploadTask = new UploadTask(request.toString(), mainHandler, this.tasks, pendingKeys, callback);

            request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest putRequest, long currentSize, long totalSize) {
                    // Progress, success and failure all carry the object key, so the callback gets
                    // the stored object's name.
                    uploadTask.onProgress(objectKey, currentSize, totalSize);
                }
            });

            OssHelper.getOssClient().asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onFailure(PutObjectRequest putRequest, ClientException clientException, ServiceException e) {
                    uploadTask.onFailure(objectKey);
                }

                @Override
                public void onSuccess(PutObjectRequest putRequest, PutObjectResult aPutObjectResult) {
                    uploadTask.onSuccess(objectKey);
                }
            });
        } catch (Exception e) {
            // Failure is posted with an empty key because the object key may not exist yet.
            callback.dispatchFailure("", mainHandler);
            System.gc();
            ToastHelper.getInstance().setText("读取上传文件失败").show();
        }
    }

    /**
     * Copies the URI into targetFile on a BackgroundTask, posting progress after each read of up
     * to 1 KB, then either a final completed progress or a failure.
     */
    public void downloadFile(final String uri, final File targetFile, final DownloadCallback callback) {
        if (mainHandler.isCancelled()) {
            return;
        }

        // The timestamp suffix gives each call its own key, so two downloads of the same URI don't
        // collide.
        final String taskKey = uri + System.currentTimeMillis();

        final DownloadTask downloadTask = new DownloadTask(taskKey, mainHandler, this.tasks, pendingKeys, callback);

        new BackgroundTask(mainHandler) {

            @Override
            protected Object doInBackground() {
                return download();
            }

            protected Void download() {
                long totalSize = 0;
                boolean hasError = false;
                boolean success = false;
                RandomAccessFile accessFile = null;
                BufferedInputStream bis = null;
                try {
                    URL url = new URL(uri);

                    // Opens the connection straight from the OkHttp stack, so the download
                    // bypasses the Volley queue and its retry policy.
                    HttpURLConnection connection = httpStack.createConnection(url);
                    connection.setAllowUserInteraction(true);
                    // -1 when the length is unknown. Then the downloaded byte count is taken as the
                    // total once the stream ends.
                    totalSize = connection.getContentLength();
                    byte[] buf = new byte[1024];

                    bis = new BufferedInputStream(connection.getInputStream());

                    // "rwd" writes file content synchronously on every write. The file is
                    // truncated and the write starts at offset 0.
                    accessFile = new RandomAccessFile(targetFile, "rwd");
                    accessFile.setLength(0);
                    long currentSize = 0;
                    accessFile.seek(currentSize);
                    //向本地文件写入数据
                    int len;
                    while ((len = bis.read(buf, 0, buf.length)) != -1) {
                        accessFile.write(buf, 0, len);
                        currentSize += len;
                        // Becomes true only when the byte count equals the reported length. For a
                        // length of 4096, it turns true on the fourth full 1 KB read.
                        success = (currentSize == totalSize);
                        downloadTask.dispatchProgress(currentSize, totalSize, false, mainHandler);
                    }
                    if (totalSize < 0) {
                        totalSize = currentSize;
                        success = true;
                    }
                } catch (Exception e) {
                    hasError = true;
                    e.printStackTrace();
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            hasError = true;
                            e.printStackTrace();
                        }
                    }
                    if (accessFile != null) {
                        try {
                            accessFile.close();
                        } catch (IOException e) {
                            hasError = true;
                            e.printStackTrace();
                        }
                    }
                    // An exception while reading or closing posts failure. Otherwise completion is
                    // posted only if success was reached, so a stream that ends short of a known
                    // length posts neither.
                    if (hasError) {
                        downloadTask.dispatchFailure(mainHandler);
                    } else if (success) {
                        downloadTask.dispatchProgress(totalSize, totalSize, true, mainHandler);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Fetches the object by key from the bucket. On success, the content stream is copied into
     * targetFile on a BackgroundTask with the same progress and completion rules as downloadFile.
     */
    public void downloadOssFile(final String objectKey, final File targetFile, final DownloadCallback callback) {
        if (mainHandler.isCancelled()) {
            return;
        }

        GetObjectRequest request = new GetObjectRequest(
                OssHelper.getBucketName(), objectKey);

        final DownloadTask downloadTask = new DownloadTask(request.toString(), mainHandler, this.tasks, pendingKeys, callback);

        OssHelper.getOssClient().asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest getRequest, final GetObjectResult result) {
                new BackgroundTask(mainHandler) {
                    @Override
                    protected Object doInBackground() {
                        return download();
                    }

                    protected Integer download() {
                        long totalSize = 0;
                        int currentSize = 0;
                        BufferedInputStream bis = null;
                        RandomAccessFile accessFile = null;
                        boolean success = false;
                        boolean hasError = false;
                        try {
                            // There is no fallback for an unknown length here, so success needs
                            // the byte count to equal this metadata length exactly.
                            totalSize = result.getMetadata().getContentLength();
                            byte[] buf = new byte[1024];
                            bis = new BufferedInputStream(result.getObjectContent());
                            accessFile = new RandomAccessFile(targetFile, "rwd");
                            accessFile.setLength(0);
                            accessFile.seek(currentSize);
                            int len;
                            while ((len = bis.read(buf, 0, buf.length)) != -1) {
                                accessFile.write(buf, 0, len);
                                currentSize += len;
                                success = (currentSize == totalSize);
                                downloadTask.dispatchProgress(currentSize, totalSize, false, mainHandler);
                            }
                        } catch (Exception e) {
                            hasError = true;
                            e.printStackTrace();
                        } finally {
                            if (bis != null) {
                                try {
                                    bis.close();
                                } catch (IOException e) {
                                    hasError = true;
                                    e.printStackTrace();
                                }
                            }

                            if (accessFile != null) {
                                try {
                                    accessFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    hasError = true;
                                }
                            }

                            if (hasError) {
                                downloadTask.dispatchFailure(mainHandler);
                            } else if (success) {
                                downloadTask.dispatchProgress(totalSize, totalSize, true, mainHandler);
                            }
                        }
                        return 0;
                    }
                }.execute();
            }

            @Override
            public void onFailure(GetObjectRequest getRequest, ClientException clientException, ServiceException serviceException) {
                // A client or service error posts failure without opening targetFile.
                downloadTask.dispatchFailure(mainHandler);
            }
        });
    }

    /**
     * Order matters: marking destroyed first makes the send and download calls return at once.
     * The maps are then set to null, and tasks that still run hit an NPE, which their catch-all
     * blocks swallow.
     */
    public void destroy() {
        mainHandler.cancel();
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
        if (pendingKeys != null) {
            pendingKeys.clear();
            pendingKeys = null;
        }
        // The filter always returns true, so every queued Volley request is cancelled before the
        // queue is stopped.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        requestQueue.stop();
        // A null token removes every callback and message still waiting on this handler.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
