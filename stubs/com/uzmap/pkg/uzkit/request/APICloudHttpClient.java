// Stand-in for the app engine SDK's class of the same name, which no registry serves: sends a
// request as a multipart/form-data POST through OkHttp, off the calling thread.
package com.uzmap.pkg.uzkit.request;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class APICloudHttpClient {
    private static final APICloudHttpClient INSTANCE = new APICloudHttpClient();
    private final OkHttpClient client = new OkHttpClient();

    public static APICloudHttpClient instance() {
        return INSTANCE;
    }

    public void request(final HttpPost post) {
        final HttpResult result = new HttpResult();
        Call call;
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> part : post.params.files.entrySet()) {
                File file = new File(part.getValue());
                body.addFormDataPart(part.getKey(), file.getName(),
                        RequestBody.create(file, MediaType.get("application/octet-stream")));
            }
            Request request = new Request.Builder().url(post.url).post(body.build()).build();
            call = client.newBuilder().callTimeout(post.timeout, TimeUnit.MILLISECONDS).build().newCall(request);
        } catch (Exception e) {
            finish(post, result);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(post, result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    result.data = response.body().string();
                } finally {
                    response.close();
                    finish(post, result);
                }
            }
        });
    }

    private static void finish(HttpPost post, HttpResult result) {
        if (post.callback != null) {
            post.callback.onFinish(result);
        }
    }
}
