// Stand-in for the Umeng push SDK's UMessage: a pushed message with its title and extra key/value fields.
package com.umeng.message.entity;

import java.util.Map;

/**
 * A pushed message.
 */
public class UMessage {
    public String title;
    public Map<String, String> extra;
}
