// Stand-in for com.qiniu.android.http.ResponseInfo of the Qiniu cloud storage SDK (see
// com.qiniu.android.storage.UploadManager: the cloud can't be reached here), written from the app's calls.
package com.qiniu.android.http;

import org.json.JSONObject;

/** The answer to one upload: the HTTP status (negative when no answer came), the error, the JSON answer. */
public final class ResponseInfo {
    public final int statusCode;
    public final String error;
    public final JSONObject response;

    public ResponseInfo(int statusCode, String error, JSONObject response) {
        this.statusCode = statusCode;
        this.error = error;
        this.response = response;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null && response != null;
    }
}
