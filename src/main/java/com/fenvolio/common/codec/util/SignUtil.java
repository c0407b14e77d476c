/*
 * Builds and checks request signatures under two schemes. One signs the uppercased HTTP method,
 * the encoded URL and the encoded parameter string with HMAC-SHA1 and Base64. The other appends a
 * secret to the URL-prefixed query string, takes its MD5 hex and Base64-encodes that text through
 * CodecUtil. Both first drop null or empty values and sort the keys, so the result does not depend
 * on map order. The verify methods remove the sign entry from the caller's map, rebuild the
 * signature and compare it with signEquals.
 */
package com.fenvolio.common.codec.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {

	private static final String ENCODING = "UTF-8";//默认使用UTF-8
	private static final String HMAC_ALGORITHM = "HmacSHA1";
	protected static final String SIGN_PARAM = "sign";
	private static final String EMPTY = "";

	/**
	 * Url编码，空格转为%20，去掉*
	 */
	public static String urlEncode(String url)
	{
		try
		{
			// URLEncoder turns spaces into '+' and leaves '*' as is, while a literal '+' is
			// already %2B; so "a b*c" becomes "a+b*c", then "a%20b*c", then "a%20bc".
			return URLEncoder.encode(url, ENCODING).replace("+", "%20").replace("*", "");
		} catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 生成hmac/sha1签名<br>
	 * Def: HMAC-SHA1(buildBaseString(method, url, params))，结果再编码为字符串
	 */
	public static String hmacSha1(String method, String url, HashMap<String, String> params, String key)
	{
		try
		{
			Mac mac = Mac.getInstance(HMAC_ALGORITHM);
			// The key's UTF-8 bytes become the HMAC key; the Mac must be initialised before
			// doFinal.
			mac.init(new SecretKeySpec(key.getBytes(ENCODING), mac.getAlgorithm()));
			byte[] rawHmac = mac.doFinal(buildBaseString(method, url, params).getBytes(ENCODING));
			// A 20-byte HMAC-SHA1 result encodes to 28 standard Base64 characters ending in one
			// '='.
			return new String(CodecUtil.encodeBase64(rawHmac));
		} catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		} catch (InvalidKeyException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 创建签名（secret为空）
	 */
	public static String buildSign(String url, Map<String, String> params)
	{
		return buildSignWithSecret(url, params, "");
	}

	/**
	 * 创建签名（含secret）<br>
	 * Alg: CodecUtil.encodeBase64(CodecUtil.digest(buildQueryString(url,
	 * params) + secret))
	 */
	public static String buildSignWithSecret(String url, Map<String, String> params, String secret)
	{
		// The 32-character MD5 hex text is what gets Base64-encoded, URL-safe and unpadded, so the
		// sign is always 43 characters long.
		return CodecUtil.encodeBase64(CodecUtil.digest(buildQueryString(url, params) + secret));
	}

	/**
	 * 创建请求基串<br>
	 * Def: HTTP_Method&ENCODE(url)&ENCODE(key1=val1&key2=val2..)
	 */
	public static String buildBaseString(String method, String url, HashMap<String, String> params)
	{
		HashMap<String, String> newParams = removeEmptyValues(params);
		Object[] keyset = newParams.keySet().toArray();
		// Keys sort in natural String order, so signer and verifier agree whatever the HashMap
		// iteration order.
		Arrays.sort(keyset);
		StringBuilder sb = new StringBuilder(128);
		sb.append(method.toUpperCase()).append("&").append(urlEncode(url)).append("&");
		StringBuilder sbParams = new StringBuilder();
		for (int i = 0; i < keyset.length; i++)
		{
			// Values go in raw here; the joined string is encoded once at the end, so '=' and '&'
			// become %3D and %26. GET, "/x", {b=2, a=1} gives "GET&%2Fx&a%3D1%26b%3D2".
			sbParams.append(keyset[i]).append("=").append(newParams.get(keyset[i]));
			if (i != (keyset.length - 1))
			{
				sbParams.append("&");
			}
		}
		sb.append(urlEncode(sbParams.toString()));
		return sb.toString();
	}

	/**
	 * 创建请求参数串<br>
	 * Def: url&key1=ENCODE(val1)&key2=ENCODE(val2)..
	 */
	public static String buildQueryString(String url, Map<String, String> params)
	{
		// Same filtering and ordering as buildBaseString, but only the values are encoded; the URL
		// and the keys stay raw.
		HashMap<String, String> newParams = removeEmptyValues(params);
		Object[] keyset = newParams.keySet().toArray();
		Arrays.sort(keyset);
		StringBuilder sb = new StringBuilder(128);
		sb.append(url).append("&");
		StringBuilder sbParams = new StringBuilder();
		for (int i = 0; i < keyset.length; i++)
		{
			// With url "search.do" and {searchType=0, pageNow=1} this gives
			// "search.do&pageNow=1&searchType=0"; with no non-empty values the result is just the
			// URL followed by '&'.
			sbParams.append(keyset[i]).append("=").append(urlEncode(newParams.get(keyset[i])));
			if (i != (keyset.length - 1))
			{
				sbParams.append("&");
			}
		}
		sb.append(sbParams.toString());
		return sb.toString();
	}

	/**
	 * 验证请求字符串的合法性<br>
	 * Note: 除去sign参数生成新的sign与原sign进行比较
	 */
	public static boolean verifyHmac(String method, String url, HashMap<String, String> params, String key,
			String signs)
	{
		// Mutates the caller's map: the sign entry is removed and every remaining value is
		// rewritten by encodeValues before the HMAC is computed.
		params.remove(SIGN_PARAM);
		encodeValues(params);
		String expectedSign = hmacSha1(method, url, params, key);
		if (signEquals(expectedSign, signs))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * 验证请求字符串的合法性（防篡改）<br>
	 * Note: 除去sign参数生成新的sign与原sign进行比较
	 */
	public static boolean verifySign(String url, HashMap<String, String> params, String key, String signs)
	{
		// Also removes sign from the caller's map, so a signature carried as a parameter does not
		// feed into its own check.
		params.remove(SIGN_PARAM);
		String expectedSign = buildSignWithSecret(url, params, key);
		if (signEquals(expectedSign, signs))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * 比较两个签名，耗时与内容无关
	 */
	private static boolean signEquals(String expected, String actual)
	{
		// A null or a length mismatch fails at once; otherwise every character is XOR-accumulated,
		// so the loop runs the full length wherever the first difference lies.
		if (expected == null || actual == null || expected.length() != actual.length())
		{
			return false;
		}
		int diff = 0;
		for (int i = 0; i < expected.length(); i++)
		{
			diff |= expected.charAt(i) ^ actual.charAt(i);
		}
		return diff == 0;
	}

	/**
	 * Note:对Map中的值进行编码，并以新值替换原值
	 */
	public static void encodeValues(Map<String, String> params)
	{
		// Only existing keys are updated, which is not a structural change, so the HashMap
		// iteration stays valid.
		for (String key : params.keySet())
		{
			params.put(key, encodeNonMatchingChars(params.get(key)));
		}
	}

	/**
	 * Tests each character on its own against pattern p and replaces any that do not match with
	 * toHex of its bytes; matching characters are copied unchanged.
	 */
	public static String encodeNonMatchingChars(String valueStr)
	{
		// 不匹配的字符转为十六进制
		StringBuffer sb = new StringBuffer(valueStr);
		StringBuffer result = new StringBuffer();
		Pattern p = Pattern.compile(EMPTY);
		for (int i = 0; i < sb.length(); i++)
		{
			String tmpStr = String.valueOf(sb.charAt(i));
			Matcher m = p.matcher(tmpStr);
			if (!m.find())
			{
				tmpStr = toHex(tmpStr);
			}
			result.append(tmpStr);
		}
		return result.toString();
	}

	/**
	 * getBytes uses the platform default charset. Each byte is masked with 0xFF to drop its sign,
	 * then padded to two uppercase digits, so byte 10 gives "0A" and a multi-byte character gives
	 * several pairs.
	 */
	private static String toHex(String tmpStr)
	{
		String result = EMPTY;
		byte[] btBuffer;
		btBuffer = tmpStr.getBytes();
		String tmpSt;
		for (int j = 0; j < btBuffer.length; j++)
		{
			tmpSt = Integer.toHexString(btBuffer[j] & 0XFF);
			if (tmpSt.length() == 1)
			{
				tmpSt = "0" + tmpSt;
			}
			result = result + tmpSt.toUpperCase();
		}
		return result;
	}


	/**
	 * Only pageNow and searchType have non-empty values, so only they are signed; verifyRequest
	 * also removes any sign key from this map.
	 */
	public static void main(String[] args)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("", "");
		params.put("searchType", "0");
		params.put("pageNow", "1");
		params.put("searchKey", "");
		params.put("serverTime", "");
		params.put("time", "");
		String url = SignUtil.buildRequestUrl("search.do", params);
		System.out.println(url);
		System.out.println("" + SignUtil.buildSign("", params));
		System.out.println(SignUtil.verifyRequest("getActivity.do", params, ""));
	}

	/**
	 * 构造请求URL，拼接sign参数
	 */
	public static String buildRequestUrl(String url, Map<String, String> params)
	{
		StringBuffer sb = new StringBuffer();
		// The sign uses an empty secret, the same value buildSign returns for these arguments.
		sb.append(buildQueryString(url, params)).append("&").append(SIGN_PARAM).append("=")
				.append(buildSignWithSecret(url, params, "")).toString();
		return sb.toString();
	}

	/**
	 * 构造请求参数串（不含url前缀），拼接sign参数：key1=ENCODE(val1)&..&sign=..，sign与buildRequestUrl相同
	 */
	public static String buildRequestUrlWithoutPrefix(String url, Map<String, String> params)
	{
		// Cuts off the URL and the '&' that buildQueryString put after it:
		// "search.do&pageNow=1&sign=..." becomes "pageNow=1&sign=...".
		return buildRequestUrl(url, params).substring(url.length() + 1);
	}

	/**
	 * 验证签名（secret为空，params中的sign参数会被删除）
	 */
	public static boolean verifyRequest(String url, HashMap<String, String> params, String sign)
	{
		return verifySign(url, params, "", sign);
	}

	/**
	 * 过滤参数条目值为null或空字符串的项
	 */
	public static HashMap<String, String> removeEmptyValues(Map<String, String> params)
	{
		// Returns a new map and leaves the input untouched, unlike the verify methods.
		HashMap<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			if (entry.getValue() != null && entry.getValue().length() > 0)
			{
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}
}
