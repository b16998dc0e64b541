/*
 * Builds the signed payment request string from an order JSON object. getPayInfo_aplipay parses
 * the nested "extre" JSON string and passes both objects to getOrderInfo_aplipay to get the quoted
 * key=value order fields. It then decrypts the private key with AESHelper, signs the order string
 * through SignUtils and URL-encodes the signature. Finally it appends sign and sign_type. Any
 * exception along this path makes the public method return an empty string.
 */
package com.wellevex.bokexia.alipay;

import android.os.Environment;

import com.wellevex.bokexia.utils.AESHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayHelper {

    public static String getPayInfo_aplipay(JSONObject jsonObj) {
        String result = "";
        try {
            String extre = jsonObj.getString("extre");
            // An empty "extre" string returns "" at once, before any JSON parsing or signing is
            // tried.
            if (extre.equals("")) {
                return result;
            }
            JSONObject extreObj = new JSONObject(extre);

            String orderInfo = getOrderInfo_aplipay(jsonObj, extreObj);

            String encryptionStr = extreObj.getString("privatekey");
            String key = extreObj.getString("partner");
            // The private key arrives encrypted in the payload, and the "partner" value serves as
            // the decryption key.
            String privatekey = AESHelper.decrypt(encryptionStr, key);

            String sign = sign(orderInfo, privatekey);
            try {
                // Encoding keeps characters such as '&' or '=' inside the signature from breaking
                // the '&'-separated string it is embedded in.
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            result = orderInfo + "&sign=\"" + sign + "\"&"
                    + getSignType(extreObj.getString("sign_type"));
        } catch (Exception e) {
            // Missing keys, a bad "extre" string or a failed decryption all end here and yield "".
            return "";
        }
        return result;
    }

    /**
     * Writes the text to crash-11.log under /sdcard/crash/, creating the folder if needed, but
     * only when external storage is mounted. The name is set before that check, so when storage is
     * not mounted it still returns "crash-11.log" without writing. It returns null only if an
     * exception occurs.
     */
    private static String saveCrashInfo2File(String ex) {

        String fileName = null;
        try {
            fileName = "crash-11" + ".log";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = "/sdcard/crash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(ex.getBytes());
                fos.close();
            }
        } catch (Exception e) {
            fileName = null;
        }
        return fileName;
    }

    /**
     * Every value is wrapped in double quotes and joined with '&', and seller_id repeats the
     * partner value. The optional order fields use optString and become "" when absent. A missing
     * required "extre" field throws, and this method then returns "", which the caller still goes
     * on to sign.
     */
    private static String getOrderInfo_aplipay(JSONObject jsonObj, JSONObject extreObj) {
        try {
            String orderInfo = "partner=\"" + extreObj.getString("partner") + "\"";
            orderInfo += "&seller_id=\"" + extreObj.getString("partner") + "\"";
            orderInfo += "&out_trade_no=\"" + jsonObj.getString("orderno") + "\"";
            // The subject is the CarNo value followed by the fixed suffix "停车费".
            orderInfo += "&subject=\"" + jsonObj.optString("CarNo") + "停车费\"";
            orderInfo += "&body=\"" + jsonObj.optString("description") + "\"";
            orderInfo += "&total_fee=\"" + jsonObj.optString("ordermoney") + "\"";
            orderInfo += "&notify_url=\"" + extreObj.getString("notify_url") + "\"";
            orderInfo += "&service=\"" + extreObj.getString("service") + "\"";
            orderInfo += "&payment_type=\"" + extreObj.getString("payment_type") + "\"";
            orderInfo += "&_input_charset=\"" + extreObj.getString("_input_charset") + "\"";
            orderInfo += "&it_b_pay=\"" + extreObj.getString("it_b_pay") + "\"";
            return orderInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String sign(String content, String privatekey) {
        return SignUtils.sign(content, privatekey);
    }

    private static String getSignType(String encryptiontype) {
        // For example, "RSA" produces sign_type="RSA".
        return "sign_type=\"" + encryptiontype + "\"";
    }
}
