// Stand-in for com.qiniu.android.storage.UploadManager of the Qiniu cloud storage SDK (it uploads to
// Qiniu's cloud, which can't be reached here), written from the app's calls (app/pay/QiniuUploader).
package com.qiniu.android.storage;

import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * syncPut sends the file's bytes as {@code PUT <upHost>/files/<key>?token=<token>}. The token is
 * shaped like the cloud's ("access key:sign:base64url(put policy JSON)"); the place to upload to is
 * the policy's {@code upHost} (the stand-in server names itself there; the real SDK asks the cloud's
 * zone service instead). The answer is a {@link ResponseInfo}: the HTTP status and the JSON answer
 * ({"key","hash"}), or a negative status and an error when the token or the file is unusable or
 * the host can't be reached.
 */
public final class UploadManager {
    private static final int INVALID_ARGUMENT = -3;
    private static final int INVALID_TOKEN = -5;
    private static final int NETWORK_ERROR = -1;

    public UploadManager() {
    }

    /**
     * Options are ignored, so no progress handler, cancel signal or extra params reach the
     * request, unlike the real SDK.
     */
    public ResponseInfo syncPut(File file, String key, String token, UploadOptions options) {
        String upHost;
        try {
            String[] parts = token == null ? new String[0] : token.split(":");
            if (parts.length != 3) return new ResponseInfo(INVALID_TOKEN, "invalid token", null);
            String policy = new String(Base64.decode(parts[2], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
            upHost = new JSONObject(policy).getString("upHost");
        } catch (IllegalArgumentException | JSONException e) {
            return new ResponseInfo(INVALID_TOKEN, "invalid token: " + e.getMessage(), null);
        }
        byte[] data;
        try {
            // The whole file is read into memory and sent in one request whatever its size; the
            // real SDK uploads large files block by block.
            data = read(new FileInputStream(file));
        } catch (IOException e) {
            return new ResponseInfo(INVALID_ARGUMENT, "file can not read: " + e.getMessage(), null);
        }
        HttpURLConnection connection = null;
        try {
            // This is a raw PUT of the bytes, unlike the real SDK's form upload, which is a
            // multipart POST carrying the token, key and file.
            URL url = new URL(upHost + "/files/" + key + "?token=" + URLEncoder.encode(token, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(read(in), StandardCharsets.UTF_8);
            JSONObject json = null;
            try {
                if (!body.isEmpty()) json = new JSONObject(body);
            } catch (JSONException ignored) {
            }
            String error = status == 200 ? null : json != null ? json.optString("error", body) : body;
            return new ResponseInfo(status, error, json);
        } catch (IOException e) {
            return new ResponseInfo(NETWORK_ERROR, e.toString(), null);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
