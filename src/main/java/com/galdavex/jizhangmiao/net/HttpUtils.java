/*
 * Sends form POSTs to the server and reports each reply through a ResponseResult callback. Each
 * HttpUtils constructor rebuilds the static shared client from the static builder with 15-second
 * timeouts, so all instances and callers use the same client. networkRequest puts Contast.URL in
 * front of the path and enqueues the call asynchronously. From OkHttp's callback it either passes
 * the raw body text to networkSuccess or calls networkFail with code -1 and a short message.
 */
package com.galdavex.jizhangmiao.net;

import static android.content.ContentValues.TAG;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.galdavex.jizhangmiao.bean.BaseBean;
import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.utils.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    /**
     * The constructor replaces this; until the first HttpUtils exists it is a client with OkHttp's
     * default timeouts.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient();
    public static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();


    public HttpUtils() {
        // 10 * 1500 = 15000 ms, so connect, read and write each time out after 15 seconds; the
        // builder is static, so each new instance sets the same values again.
        httpClientBuilder.connectTimeout(10 * 1500, TimeUnit.MILLISECONDS);//设置超时
        httpClientBuilder.readTimeout(10 * 1500, TimeUnit.MILLISECONDS);
        httpClientBuilder.writeTimeout(10 * 1500, TimeUnit.MILLISECONDS);
        okHttpClient = httpClientBuilder.build();
    }


    ResponseResult responseResult;

    /**
     * 网络请求
     *
     * @param json
     * @param responseResult
     */
    public void networkRequest(String url, RequestBody json, ResponseResult responseResult) {
        this.responseResult = responseResult;
        // The path must begin with "/" because it is joined directly onto the base address; the
        // form body is sent as a POST.
        Request request = new Request.Builder().url(Contast.URL + url)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .post(json)
                .build();
        // enqueue returns at once; the result arrives later on an OkHttp thread, not on the
        // caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A transport failure such as no connection or a timeout is reported as -1 with a
                // fixed message; the exception text only goes to the log.
                Log.e(TAG, url + "请求失败:" + e.getMessage());
                responseResult.networkFail(-1, "请求失败");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                System.out.println(response.isSuccessful());
                // networkSuccess fires only for 2xx with a non-empty body; every other reply goes to
                // networkFail.
                if (response.isSuccessful()) {

                    // string() reads the whole body and closes it, so the body can be read only
                    // once here.
                    String result = response.body().string();
                    Log.e(TAG, url + "请求成功:" + result);

                    if (!StringUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        try {
                            // This parse only serves the timing log; if it throws, the error is
                            // logged and the raw text is still handed to networkSuccess.
                            BaseBean baseBean = gson.fromJson(result, BaseBean.class);
                            Log.e(TAG, url + "请求时长:" + baseBean.getExecuteTime() + "");
                        } catch (Exception e) {
                            Log.e(TAG, url + "请求数据异常:" + e.getMessage());
                        }
                        responseResult.networkSuccess(result);
                    } else {

                        Log.e(TAG, url + "请求数据为空");
                        responseResult.networkFail(-1, "请求数据为空");
                    }
                } else {
                    // Closing the unread response releases its connection before the failure is
                    // reported; the HTTP status code is not passed on.
                    response.close();
                    responseResult.networkFail(-1, "请求失败");
                }
            }
        });
    }


    /**
     * Receives the raw JSON body, or the failure of the request, on the OkHttp worker thread.
     */
    public interface ResponseResult {
        void networkSuccess(String json);

        void networkFail(int code, String msg);
    }


}
