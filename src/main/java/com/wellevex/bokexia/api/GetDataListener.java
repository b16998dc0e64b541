/*
 * Callback contract: getData starts a request, and onSuccess or onError receives its outcome.
 */
package com.wellevex.bokexia.api;

public interface GetDataListener {
    //定义数据返回内容
    public void onSuccess(Object result);

    public void onError(Object result);

    public void getData();
}
