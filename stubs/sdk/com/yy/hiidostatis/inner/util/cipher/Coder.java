// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): MD5 (lower-case hex) and DES
// (ECB, PKCS5 padding, 8-byte key, Base64 result) of UTF-8 text.
package com.yy.hiidostatis.inner.util.cipher;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Coder {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encryptMD5(String data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes(UTF8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String encryptDES(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
        return Base64Util.encode(cipher.doFinal(data.getBytes(UTF8)));
    }
}
