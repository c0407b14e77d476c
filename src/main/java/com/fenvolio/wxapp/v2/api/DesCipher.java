/*
 * Encrypts and decrypts with DES and turns ciphertext into lowercase hex text and back. A
 * constructor derives an 8-byte key from a string (defaultKey when none is given) and initialises
 * one encrypt Cipher and one decrypt Cipher with it. The static hex helpers wrap the byte-level
 * encrypt and decrypt for string use.
 */
package com.fenvolio.wxapp.v2.api;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 简单的DES加密,解密
 */

public class DesCipher {
    private static String defaultKey = "YOUR_KEY";
    // 如果需要 不同用户用不同密钥，需要修改这个key
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    /**
     * Each byte becomes two lowercase hex digits. A negative byte is first shifted into 0..255, so
     * -1 becomes 255 and gives "ff". Values under 16 get a leading zero, so 10 gives "0a".
     */
    public static String toHex(byte[] bytes) throws Exception {
        int nSrcLength = bytes.length;
        StringBuffer sb = new StringBuffer(2 * nSrcLength);
        for (int i = 0; i < nSrcLength; i++) {
            int value = bytes[i];
            while (value < 0) {
                value = value + 256;
            }
            if (value < 16) {
                sb.append("0");
            }
            String sTemp = Integer.toString(value, 16);
            sb.append(sTemp);
        }
        return sb.toString();
    }

    /**
     * 从十六进制字符串到字节数组转换
     */

    public static byte[] fromHex(String hex) throws Exception {
        // Reads the string two characters at a time and parses each pair as one byte, so "0aff"
        // gives {10, -1}, because the cast wraps 255 to -1.
        byte[] baSrc = hex.getBytes();
        int nSrcLength = baSrc.length;
        byte[] baDst = new byte[nSrcLength / 2];
        for (int i = 0; i < nSrcLength; i += 2) {
            String sHex = new String(baSrc, i, 2);
            byte bTemp = (byte) Integer.parseInt(sHex, 16);
            baDst[i / 2] = bTemp;
        }
        return baDst;
    }

    /**
     * 默认构造方法，使用默认密钥
     *
     * @throws Exception
     */
    public DesCipher() throws Exception {
        this(defaultKey);
    }

    /**
     * 指定密钥构造方法
     *
     * @param strKey 指定的密钥
     * @throws Exception
     */
    public DesCipher(String strKey) throws Exception {
        // One key serves both directions, so text encrypted by one instance decrypts only with an
        // instance built from the same key string.
        Key key = getKey(strKey.getBytes());
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    public byte[] encrypt(byte[] src) throws Exception {
        // doFinal completes the operation and resets the cipher, so the same instance handles the
        // next call.
        return encryptCipher.doFinal(src);
    }

    /**
     * 加密字符串，返回加密后的十六进制字符串
     *
     * @param strIn 需要加密的字符串
     * @return 加密后的十六进制字符串
     * @throws Exception
     */
    public String encryptToHex(String strIn) throws Exception {
        return toHex(encrypt(strIn.getBytes()));
    }

    public byte[] decrypt(byte[] src) throws Exception {
        return decryptCipher.doFinal(src);
    }

    /**
     * 解密十六进制字符串，返回相应字符串
     *
     * @param strInHex 需要解密的十六进制字符串
     * @return 解密后的字符串
     */
    public String decryptFromHex(String strInHex) throws Exception {
        return new String(decrypt(fromHex(strInHex)));
    }

    /**
     * 返回相应的key
     *
     * @param arrBTmp 用户自己设置的key,自动转换为8位
     * @return 生成的密钥
     * @throws Exception
     */
    private Key getKey(byte[] arrBTmp) throws Exception {
        // 创建一个空的8位字节数组（默认值为0）
        byte[] arrB = new byte[8];

        // 将用户指定的规则转换成8位字节数组
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            // Only the first 8 bytes are used: a 12-byte key is cut to its first 8, and a 5-byte
            // key keeps its 5 bytes followed by 3 zero bytes.
            arrB[i] = arrBTmp[i];
        }

        // 生成密钥
        Key key = new SecretKeySpec(arrB, "DES");

        return key;
    }

    public static void main(String[] args) {

        try {
            DesCipher des = new DesCipher();
            String msg = des.encryptToHex("12345");
            // 打印加密后的密文
            System.out.println(msg);
            // 打印解密后的明文
            System.out.println(des.decryptFromHex(msg));

            String msg1 = des.encryptToHex("niefk");
            // 打印加密后的密文
            System.out.println(msg1);
            // 打印解密后的明文
            System.out.println(des.decryptFromHex(msg1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
