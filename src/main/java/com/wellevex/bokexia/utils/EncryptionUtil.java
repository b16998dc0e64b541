/*
 * Works on a key encrypted under the uppercase MD5 of a user name. getRealPrivateKey decrypts it
 * with AESHelper, while getLocalPrivateKey re-encrypts the decrypted key under the uppercase MD5
 * of the password.
 */
package com.wellevex.bokexia.utils;

public class EncryptionUtil {

	public static String getLocalPrivateKey(String sourceKey,String name,String pwd){
		String realKey = MD5Helper.stringToMD5(name)
                .toUpperCase();
		String privateKey = AESHelper.decrypt(sourceKey, realKey);
		String localPrivateKey = AESHelper.encrypt(privateKey,MD5Helper.stringToMD5(pwd)
                .toUpperCase());
		return localPrivateKey;
	} 
	
    public static String getRealPrivateKey(String sourceKey,String name){
		String realKey = MD5Helper.stringToMD5(name)
                .toUpperCase();
		String privateKey = AESHelper.decrypt(sourceKey, realKey);
		return privateKey;
	}
}
