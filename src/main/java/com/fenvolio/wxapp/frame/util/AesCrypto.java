/*
 * Symmetric string encryption for order data, plus an append-only local file of encrypted orders.
 * encrypt and decrypt take a fresh Cipher on each call, log any failure and return null for it, so
 * callers must check for null. storeOrder ignores null, so a failed encrypt can be passed to it
 * directly.
 */
package com.fenvolio.wxapp.frame.util;

import com.fenvolio.common.codec.util.CodecUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes加密：与服务端交换订单信息（AES/ECB/PKCS5Padding，Base64 文本，键值的 UTF-8 字节为密钥，16/24/32 字节）
 */
public class AesCrypto {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String ORDER_FILE_NAME = "orders.txt";

    /**
     * 加密字符串；失败时返回null
     */
    public static String encrypt(String src, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A key whose UTF-8 length is not 16, 24 or 32 bytes makes init throw, and the catch
            // then returns null; a null src or key ends the same way. Sixteen ASCII characters
            // pass, but five Chinese characters are 15 bytes and fail.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
            return CodecUtil.encodeBase64(cipher.doFinal(src.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.logError("AesCrypto encrypt " + e.toString());
            return null;
        }
    }

    /**
     * 解密字符串，键值必须与加密时相同；失败时返回null
     */
    public static String decrypt(String org, String key) {
        if (org == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
            return new String(cipher.doFinal(CodecUtil.decodeToBytes(org)), "UTF-8");
        } catch (Exception e) {
            Logger.logError("AesCrypto decrypt " + e.toString());
            return null;
        }
    }

    /**
     * Keeps an encrypted payment result, one per line, in the app folder, so that a result whose
     * submission fails is not lost.
     */
    public static void storeOrder(String encryptedOrder) {
        if (encryptedOrder == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // The true flag appends, so earlier orders stay and each call adds one line.
            out = new FileOutputStream(new File(FileUtil.getAppDir(), ORDER_FILE_NAME), true);
            out.write((encryptedOrder + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.logError("AesCrypto storeOrder " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.logError(e.toString());
                }
            }
        }
    }
}
