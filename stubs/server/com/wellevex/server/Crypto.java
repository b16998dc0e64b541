// Part of the backend stand-in for the operator's server (see BackendServer).
package com.wellevex.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and ciphers as the app uses them (MD5 hex, AES/ECB/PKCS5Padding with the key string's
 * bytes, Base64), and the pay platforms' order parameters ("extre") for an order.
 */
final class Crypto {
    /** Alipay partner id: 16 characters, so it serves as the AES key of the merchant key. */
    private static final String PARTNER = "2088" + World.digits(12);
    private static String merchantKey;

    private Crypto() {
    }

    static String md5(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (byte[] p : parts) md.update(p);
            StringBuilder b = new StringBuilder();
            for (byte x : md.digest()) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String aesEncrypt(String plain, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A PKCS#8 RSA key (Base64) for signing Alipay orders, made once. */
    private static synchronized String merchantKey() throws Exception {
        if (merchantKey == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            merchantKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
        }
        return merchantKey;
    }

    /** What the app hands to the pay platform of the order's pay type: 0 UnionPay, 1 WeChat, 2 Alipay; 3 (balance) none. */
    static Object payExtre(World.Order o) {
        try {
            switch (o.paytype) {
                case 0:
                    return World.obj("tn", o.no + World.digits(6));
                case 1: {
                    String nonce = md5(o.no + System.nanoTime()).substring(0, 16), time = "" + o.time / 1000;
                    String prepay = "wx" + o.no;
                    String sign = md5("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                            + prepay + "&timestamp=" + time + "&key=" + PARTNER).toUpperCase();
                    return World.obj("appId", "YOUR_WX_APP_ID", "partnerid", "1900000109", "prepayid", prepay,
                            "nonceStr", nonce, "timeStamp", time, "package", "Sign=WXPay", "paySign", sign);
                }
                case 2:
                    return World.obj("partner", PARTNER, "privatekey", aesEncrypt(merchantKey(), PARTNER), "sign_type", "RSA",
                            "notify_url", "http://localhost/payplatform/alipay", "service", "mobile.securitypay.pay",
                            "payment_type", "1", "_input_charset", "utf-8", "it_b_pay", "30m");
                default:
                    return "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
