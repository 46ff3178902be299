/*
 * Adds an upload progress hook, in bytes sent and total, to OkHttp's callback.
 */
package com.soltevo.common.network;

import com.squareup.okhttp.Callback;

public interface UploadCallback extends Callback {
    /**
     * 返回上传进度
     */
    public void onProgress(long currentBytesCount, long totalBytesCount, boolean done);

}
