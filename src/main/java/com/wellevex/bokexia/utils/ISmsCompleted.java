/*
 * Listener type whose single DoEvent callback receives an SMSCompletedEventArgs.
 */
package com.wellevex.bokexia.utils;

import java.util.EventListener;

public interface ISmsCompleted extends EventListener  {

    /**
     * 处理短信完成事件
     *
     */
    public void DoEvent(SMSCompletedEventArgs e);
}
