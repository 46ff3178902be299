/*
 * Builds a multipart form POST from a user's id and token, a media type code and one file, and
 * sends it asynchronously. uploadFile assembles the JSON part and the file part, wraps the
 * finished body in ProgressRequestBody and enqueues the call with the same callback that later
 * gets the progress reports. ProgressRequestBody passes content type and length through to the
 * wrapped body and counts bytes while OkHttp writes them. One instance and its client serve every
 * caller.
 */
package com.soltevo.findtour.traveller.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.soltevo.common.network.UploadCallback;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.model.User;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Uploads one file as a multipart form: the part UPLOAD_KEY_JSON holds {"uid","token","type"},
 * the part UPLOAD_KEY_FILE the file. Progress and the reply go to the UploadCallback, on OkHttp's
 * thread.
 */
public class UploadFileRequest {

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static UploadFileRequest sInstance;
    /**
     * Every upload, from every caller, goes through this one client.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    private UploadFileRequest() {
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized UploadFileRequest getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UploadFileRequest();
        }
        return sInstance;
    }

    /**
     * kind ("image") is the media type used when the file name does not tell it; type is the
     * media kind of RequestConstant ("1" photo, "3" avatar).
     */
    public void uploadFile(String url, String kind, User user, File file, String type,
                           UploadCallback callback) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.getId());
        json.addProperty("token", user.getToken());
        json.addProperty("type", type);
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        // The JSON part is added before the file part, so it comes first in the body.
        RequestBody body = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart(RequestConstant.UPLOAD_KEY_JSON, json.toString())
                .addFormDataPart(RequestConstant.UPLOAD_KEY_FILE, file.getName(), RequestBody.create(
                        MediaType.parse(mime != null ? mime : kind + "/*"), file))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(new ProgressRequestBody(body, callback))
                .build();
        // Returns at once; the callback later gets onResponse or onFailure on an OkHttp worker
        // thread.
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * Passes the body through, telling the callback how many bytes of the total are written.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody mBody;
        private final UploadCallback mCallback;

        ProgressRequestBody(RequestBody body, UploadCallback callback) {
            mBody = body;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once, before writing starts; if it is -1 the finished flag never becomes true,
            // because written only grows from 0.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Example: chunks of 8192, 8192 and 1000 bytes with a total of 17384 give
                    // finished only on the third call.
                    written += byteCount;
                    mCallback.onProgress(written, total, written == total);
                }
            };
            // The body writes into this buffer, which passes its bytes on to the counting sink in
            // chunks.
            BufferedSink buffered = Okio.buffer(counting);
            mBody.writeTo(buffered);
            // Without this flush the last bytes could stay in the buffer and the final progress
            // report, the one with finished true, would not be sent.
            buffered.flush();
        }
    }
}
