/*
 * Builds a JSON string with the keys "mac" and "device_id". hasPermission decides whether the
 * telephony identifier may be read. getDeviceInfoJson then reads the first line of the wlan0 or
 * eth0 address file under /sys. It fills device_id from the telephony id, else the MAC, else the
 * Android secure id. Any exception while building the JSON makes getDeviceInfoJson print the stack
 * trace and return null.
 */
package com.fenvolio.wxapp.frame.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * From API 23 on, checkSelfPermission is looked up and called through reflection, and any
     * failure there is swallowed, leaving false. Below API 23 the PackageManager is asked for this
     * package's install-time grant.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method checkSelfPermission = contextClass.getMethod("checkSelfPermission", String.class);
                // invoke returns an Object that is cast and unboxed to int here; a failure in this
                // cast is caught like any other reflection error.
                int result = (int) checkSelfPermission.invoke(context, permission);
                hasPermission = (result == PackageManager.PERMISSION_GRANTED);
            } catch (Exception e) {

            }
        } else {
            //Using Context class instead of Activity Class
            PackageManager pm = context.getPackageManager();
            int hasPerm = pm.checkPermission(permission, context.getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    public static String getDeviceInfoJson(Context context) {
        JSONObject json = null;

        String mac = null;
        String device_id = null;
        try {
            json = new JSONObject();
            // tm is used only when the permission check passes, so without READ_PHONE_STATE
            // device_id stays null and the fallbacks below decide it.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            }
            /* 作为手机的识别码 */
            FileReader fileReader;
            try {
                // When wlan0 has no address file, eth0 is tried; if that is missing too, the
                // FileNotFoundException reaches the outer catch and the method returns null.
                fileReader = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                fileReader = new FileReader("/sys/class/net/eth0/address");
            }
            if (fileReader != null) {
                /* 根据输入流读取mac地址 */
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(fileReader, 1024);
                    // Only the first line is kept; mac stays null if reading throws or the file is
                    // empty.
                    mac = bufferedReader.readLine();
                } catch (IOException e) {
                    // 读取失败时mac保持为null
                } finally {
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            json.put("mac", mac);
            // Fallback order is telephony id, then MAC, then ANDROID_ID. Example: without the
            // phone-state permission and with a readable wlan0 file, device_id equals mac.
            if (StringUtil.isEmpty(device_id)) {
                device_id = mac;
            }
            if (StringUtil.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
