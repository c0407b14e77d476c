/*
 * Stores three login values in shared preferences and reads them back, each DES-encrypted and then
 * Base64-encoded. The cipher key is the app string resource des_key. Each save method sends its
 * value through encrypt() before SharedPrefs.putString. Each get method reads the stored text and
 * sends it through decrypt(), which must use the same key. Exceptions are printed and swallowed,
 * so a failed read returns the getter's starting value: null, or "" for the jid.
 */
package com.fenvolio.wxapp.frame.util;

import android.content.Context;

import com.fenvolio.common.codec.util.CodecUtil;
import com.fenvolio.wxapp.R;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Des加密
 */
public class DesCrypto {
    /**
     * Only the algorithm is named, so the provider's default mode and padding apply; the same
     * string is used for both directions, which keeps them matched.
     */
    private static final String ALGORITHM = "DES"; //加密算法

    public static void saveUserPassword(String pwd, Context context) {
        try {
            // The "" + pwd concatenation turns a null argument into the four-character text
            // "null", so that text is encrypted and stored.
            SharedPrefs.putString(context, "user_password", encrypt("" + pwd, context.getResources().getString(R.string.des_key)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserPassword(Context context) {
        String pwd = null;
        try {
            // A missing entry yields null from getString2, and decrypt() passes that null straight
            // back without touching the cipher.
            pwd = decrypt(SharedPrefs.getString2(context, "user_password", null), context.getResources().getString(R.string.des_key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pwd;
    }

    public static void saveJid(String jid, Context context) {
        try {
            SharedPrefs.putString(context, "user_jid", encrypt("" + jid, context.getResources().getString(R.string.des_key)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getJid(Context context) {
        String jid = "";
        try {
            // jid stays "" only when an exception is caught; a missing preference makes decrypt()
            // return null, which replaces the "".
            jid = decrypt(SharedPrefs.getString2(context, "user_jid", null), context.getResources().getString(R.string.des_key));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("getJid " + e.toString() + " " + context);
        }
        return jid;
    }

    public static void saveTigasePassword(String password, Context context) {
        try {
            SharedPrefs.putString(context, "user_tigase_pwd", encrypt("" + password, context.getResources().getString(R.string.des_key)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getTigasePassword(Context context) {
        String pwd = null;
        try {
            pwd = decrypt(SharedPrefs.getString2(context, "user_tigase_pwd", null), context.getResources().getString(R.string.des_key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pwd;
    }

    /**
     * 加密字符串
     *
     * @param src 指定被加密字符串
     * @param key 指定加密键值
     */
    public static String encrypt(String src, String key) throws Exception {
        // Both strings are turned into bytes with the platform default charset, and decrypt()
        // rebuilds the text with the same charset, so a round trip on one device returns the
        // original string. DESKeySpec reads the first 8 key bytes and throws if the key is
        // shorter.
        return CodecUtil.encodeBase64(encryptBytes(src.getBytes(), key.getBytes()));
    }

    /**
     * 解密字符串
     *
     * @param org 指定被解密字符串
     * @param key 指定解密键值,必须与加密时的键值相同
     */
    public static String decrypt(String org, String key) throws IOException, Exception {
        // A null input short-circuits to null, so the getters can pass an absent preference
        // straight in.
        if (org == null)
            return null;
        else
            return new String(decryptBytes(CodecUtil.decodeToBytes(org), key.getBytes()));
    }

    /**
     * Each call builds a new key spec, key factory and cipher, so no cipher state is shared
     * between calls or threads.
     */
    private static byte[] encryptBytes(byte[] src, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);//从原始密匙数据创建DESKeySpec对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey securekey = keyFactory.generateSecret(dks);//Using the DES algorithm Cerate a SecretKey object
        Cipher cipher = Cipher.getInstance(ALGORITHM);//Cerate Cipher object
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }

    private static byte[] decryptBytes(byte[] encrypt, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // If the key or the stored text does not match what encrypt() produced, doFinal usually
        // throws, and the getters catch that exception.
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        return cipher.doFinal(encrypt);
    }
}
