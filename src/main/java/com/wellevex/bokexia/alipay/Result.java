/*
 * Pulls the status out of the string that Alipay's PayTask.pay returns. The constructor calls
 * getValue once and keeps only resultStatus, which stays null when the string is null or has no
 * such key.
 */
package com.wellevex.bokexia.alipay;

/**
 * 支付宝 PayTask.pay 返回的结果串 "resultStatus={9000};memo={...};result={...}"，
 * 取出其中的 resultStatus（9000 成功，8000 处理中，其他为失败）。
 */
public class Result {
    public String resultStatus;

    public Result(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
    }

    /**
     * key={value} 中的 value，没有该项时为 null
     */
    private static String getValue(String content, String key) {
        if (content == null) {
            return null;
        }
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start == -1) {
            return null;
        }
        start += prefix.length();
        // The value ends at the first closing brace after the prefix, so
        // "resultStatus={9000};memo={}" yields "9000".
        int end = content.indexOf("}", start);
        if (end == -1) {
            return null;
        }
        return content.substring(start, end);
    }
}
