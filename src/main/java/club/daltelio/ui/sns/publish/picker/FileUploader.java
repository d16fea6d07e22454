/*
 * Uploads a local file with an HTTP PUT and reports progress and outcome through UploadListener.
 * uploadFileAsync moves the work onto RxJava's io scheduler. uploadFile then builds a fresh
 * OkHttpClient and enqueues the request, while ProgressRequestBody reports percentages as OkHttp
 * writes the body. Every listener callback arrives on a background thread, so UI work inside one
 * must be posted to the main thread.
 */
package club.daltelio.ui.sns.publish.picker;

import java.io.File;
import java.io.IOException;

import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {
    public static void uploadFileAsync(final String url, final File file, final UploadListener listener) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                uploadFile(url, file, listener);
            }
        });
    }

    private static void uploadFile(String url, File file, final UploadListener listener) {
        OkHttpClient client = new OkHttpClient();
        // A null media type means the request carries no Content-Type taken from the file.
        RequestBody fileBody = RequestBody.create(null, file);
        Request request = new Request.Builder()
                .url(url)
                .put(new ProgressRequestBody(fileBody, listener))
                .build();
        // enqueue runs the call on OkHttp's own dispatcher thread, so the io-scheduler thread
        // returns at once.
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (listener != null) {
                            listener.onFailure2();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only exactly 200 counts as success; 201, 204 or any other status goes to
                        // onFailure2.
                        if (response.code() == 200) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure2();
                            }
                        }

                    }
                });
    }

    public interface UploadListener {
        void onSuccess();

        // 这个参数为0~100的进度
        void onProgress(int percent);

        void onFailure2();

    }

}
