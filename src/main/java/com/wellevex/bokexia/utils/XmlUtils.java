/*
 * Pulls the text of a <string> element out of an XML string using Android's pull parser, returning
 * an empty string when there is none or parsing fails.
 */
package com.wellevex.bokexia.utils;

import android.util.Xml;

import com.umeng.common.message.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {

    /**
     * No checked exception escapes, because every Exception is caught and logged. Each <string>
     * start tag overwrites return_info, so with several of them the last one wins.
     */
    public static String GetXmlReturnValue(String xml) throws ParserConfigurationException, SAXException, IOException {
        String return_info = "";
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(new StringReader(xml));
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("string".equals(pullParser.getName())) {
                            // nextText throws if the element holds child tags; the catch then ends
                            // the loop and keeps any value found so far.
                            return_info = pullParser.nextText();// 获取return_info内容
                        }
                        break;
                }
                event = pullParser.next();
            }
        } catch (Exception e) {
            Log.e("GetXmlReturnValue",e.getMessage());
        }
        return return_info;

    }
}
