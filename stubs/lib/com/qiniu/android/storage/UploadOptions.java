// Stand-in for com.qiniu.android.storage.UploadOptions of the Qiniu cloud storage SDK (see
// UploadManager: the cloud can't be reached here). The app passes none (null), so it has no members.
package com.qiniu.android.storage;

/**
 * This class is empty, unlike the real one, which carries params, a mime type and a progress
 * handler.
 */
public final class UploadOptions {
}
