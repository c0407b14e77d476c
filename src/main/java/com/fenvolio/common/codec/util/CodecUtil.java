/*
 * Static helpers that wrap URL encoding, Base64 and digest calls from the JDK and Apache Commons
 * Codec, turning their failures into RuntimeException. The one-argument URL overloads and the
 * one-argument decodeBase64 pass the shared DEFAULT_CHARSET to their two-argument forms. SignUtil
 * builds its signatures from the Base64 and MD5 helpers here.
 */
package com.fenvolio.common.codec.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class CodecUtil {

	/**
	 * Not final, so it can be reassigned at run time; each one-argument encodeUrl, decodeUrl and
	 * decodeBase64 call reads its current value.
	 */
	private static String DEFAULT_CHARSET = "";

	/**
	 * Url编码（默认字符集）
	 */
	public static String encodeUrl(String value) {
		return encodeUrl(value, DEFAULT_CHARSET);
	}

	/**
	 * Url编码
	 */
	public static String encodeUrl(String value, String charSet) {
		try {
			return URLEncoder.encode(value, charSet);
		} catch (Exception e) {
			// An unsupported charset name surfaces here as a RuntimeException wrapping the checked
			// exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Url解码（默认字符集）
	 */
	public static String decodeUrl(String value) {
		return decodeUrl(value, DEFAULT_CHARSET);
	}

	/**
	 * Url解码
	 */
	public static String decodeUrl(String value, String charSet) {
		try {
			return URLDecoder.decode(value, charSet);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 字节数组编码为字符串
	 */
	public static String encodeBase64(byte[] value) {
		try {
			// Uses the standard alphabet with '=' padding, unlike the String overload below: bytes
			// 0xFB 0xFF give "+/8=" here.
			return Base64.encodeBase64String(value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 字符串编码
	 */
	public static String encodeBase64(String data) {
		// getBytes uses the platform default charset, and the result uses the URL-safe alphabet
		// with no padding, so the same bytes 0xFB 0xFF give "-_8".
		byte[] bytes = data.getBytes();
		return Base64.encodeBase64URLSafeString(bytes);
	}

	/**
	 * 解码（默认字符集）
	 */
	public static String decodeBase64(String value) {
		return decodeBase64(value, DEFAULT_CHARSET);
	}

	/**
	 * 解码为指定字符集的字符串
	 */
	public static String decodeBase64(String value, String charSet) {
		try {
			return new String(Base64.decodeBase64(value), charSet);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解码字节数组并转为字符串
	 */
	public static String bytesToString(byte[] data) {
		try {
			// Decoded bytes become text in the platform default charset, not DEFAULT_CHARSET.
			return new String(Base64.decodeBase64(data));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解码字节数组
	 */
	public static byte[] decodeBytes(byte[] data) {
		try {
			return Base64.decodeBase64(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解码字符串为字节数组
	 */
	public static byte[] decodeToBytes(String data) {
		try {
			return Base64.decodeBase64(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 摘要
	 */
	public static String digest(String data) {
		// 32 lowercase hex characters of the MD5 of the string's UTF-8 bytes.
		return DigestUtils.md5Hex(data);
	}

	/**
	 * Hex 摘要
	 */
	public static String digestHex(String data) {
		// SHA-1 gives 40 lowercase hex characters.
		return DigestUtils.sha1Hex(data);
	}
	
	/**
	 * 生成32位全球唯一标识符
	 */
	public static String generateToken()
	{
		UUID uuid = UUID.randomUUID();
		// The 36-character canonical form has four hyphens; removing them leaves 32 hex digits.
		return uuid.toString().replaceAll("-", "");
	}
}
