/*
 * Carries a mobile number and its verification code to SMS-completion listeners, built on
 * java.util.EventObject so the source object travels with them.
 */
package com.wellevex.bokexia.utils;

import java.util.EventObject;

public class SMSCompletedEventArgs extends EventObject {
    private String mobileNo;
    private String verityNo;

    public String GetMobileNo() {
        return mobileNo;
    }

    public void SetMobileNo(String value) {
        mobileNo = value;
    }

    public String GetVerityNo() {
        return verityNo;
    }

    public void SetVerityNo(String value) {
        verityNo = value;
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public SMSCompletedEventArgs(Object source) {
        super(source);
    }

    public SMSCompletedEventArgs(Object source, String mobile, String verifycode) {
        super(source);
        mobileNo = mobile;
        verityNo = verifycode;
    }
}
