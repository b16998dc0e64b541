// Stand-in for the Qiniu SDK's UploadOptions: the app passes none (null), so it holds nothing.
package com.qiniu.android.storage;

/**
 * Options of an upload.
 */
public class UploadOptions {
}
