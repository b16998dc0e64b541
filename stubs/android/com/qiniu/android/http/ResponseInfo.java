// Stand-in for the Qiniu SDK's ResponseInfo: the HTTP outcome of one upload to the backend stand-in.
package com.qiniu.android.http;

/**
 * Status of an upload: the HTTP status code, or -1 and the error when no answer came.
 */
public class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
