/*
 * Wraps the support library's runtime permission checks and requests. The query methods sort a
 * permission list into those not granted, those worth requesting and those permanently denied.
 * Permanently denied means not granted with no rationale to show. The request methods first drop
 * granted permissions, then either ask directly or show a rationale dialog. The dialog's grant
 * button starts the request with the caller's code, and its exit button calls ExitApplication's
 * finishAll. Results come back in the activity's onRequestPermissionsResult, where
 * containsDeniedResult and hasPermanentlyDeniedPermission help read them.
 */
package com.fenvolio.wxapp.frame.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限处理工具类
 */

public class PermissionHelper {
    /**
     * Request codes that callers pass so onRequestPermissionsResult can tell their requests apart.
     */
    public final static int REQUEST_CODE_FIRST = 101;
    public final static int REQUEST_CODE_SECOND = 102;
    public final static int REQUEST_CODE_THIRD = 103;

    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * shouldShowRequestPermissionRationale is also false for a permission never asked for, so
     * before the first request a denied permission returns true here.
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        return isPermissionDenied(activity, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null, not an empty array, when everything is granted, and keeps the input order. The
     * request methods test for null to skip asking.
     */
    public static String[] filterDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permissions[i]);
            }
        }

        String[] deniedPermissions = null;
        if (deniedPermissionList.size() != 0) {
            deniedPermissions = new String[deniedPermissionList.size()];
            for (int i = 0; i < deniedPermissions.length; i++) {
                deniedPermissions[i] = deniedPermissionList.get(i);
            }
        }

        return deniedPermissions;
    }

    /**
     * 获取需要动态请求的权限列表：在需要权限的集合里面，去掉原本有的权限以及被永久拒绝的权限
     */
    public static String[] filterPermissionsToRequest(Context context, String[] permissions) {
        // The Activity cast runs only for permissions that are not granted, so a non-Activity
        // context throws ClassCastException as soon as one is missing. Null or empty input, or a
        // list where everything is granted or permanently denied, yields null.
        String[] permissionsToRequest = null;
        if (permissions != null && permissions.length != 0) {
            List<String> permissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED
                        && !isPermissionPermanentlyDenied((Activity) context, permissions[i])) { // 筛除原本有的权限以及被永久拒绝的权限
                    permissionList.add(permissions[i]);
                }
            }

            if (permissionList.size() != 0) {
                permissionsToRequest = new String[permissionList.size()];
                for (int i = 0; i < permissionsToRequest.length; i++) {
                    permissionsToRequest[i] = permissionList.get(i);
                }
            }
        }

        return permissionsToRequest;
    }

    /**
     * 从指定的权限列表中过滤出被用户永久拒绝的权限
     */
    public static String[] filterPermanentlyDeniedPermissions(Activity activity, String... permissions) {
        List<String> permanentlyDeniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (isPermissionPermanentlyDenied(activity, permission)) {
                permanentlyDeniedPermissions.add(permission);
            }
        }

        // Unlike the other filters, this returns an empty array, never null, when nothing matches.
        String[] requestPermissions = new String[permanentlyDeniedPermissions.size()];
        return permanentlyDeniedPermissions.toArray(requestPermissions);
    }

    /**
     * 在指定的权限列表中是否包含被用户拒绝的权限，返回false表示已获得权限，true表示权限不足
     */
    public static boolean hasDeniedPermissions(Context context, String[] permissions) {
        // Covers the null that filterDeniedPermissions returns when everything is granted.
        String[] deniedPermissions = filterDeniedPermissions(context, permissions);
        return deniedPermissions != null && deniedPermissions.length > 0;
    }

    /**
     * 请求权限列表，在请求之前弹出权限说明弹框
     *
     * @param activity
     * @param requestCode
     * @param permissions
     */
    public static void requestPermissionsWithRationale(final Activity activity, final int requestCode, String rationale, String... permissions) {
        // Nothing is shown when everything is granted. The dialog is built with
        // setCancelable(false), so the user has to choose grant or exit.
        final String[] deniedPermissions = filterDeniedPermissions(activity, permissions);
        if (deniedPermissions != null) {
            new NormalDialog.Builder(activity)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setNegativeButton(R.string.permission_dialog_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ExitApplication.getInstance().finishAll();

                        }
                    })
                    .setPositiveButton(R.string.permission_dialog_grant, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // deniedPermissions was captured when the dialog was built, so the
                            // request covers that list even if grants changed while the dialog was
                            // open.
                            ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Same flow as requestPermissionsWithRationale, with the rationale passed as a string resource
     * id.
     */
    public static void requestPermissionsWithRationaleRes(final Activity activity, final int requestCode, int rationaleRes, String... permissions) {
        final String[] deniedPermissions = filterDeniedPermissions(activity, permissions);
        if (deniedPermissions != null) {
            new NormalDialog.Builder(activity)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationaleRes)
                    .setNegativeButton(R.string.permission_dialog_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ExitApplication.getInstance().finishAll();
                        }
                    })
                    .setPositiveButton(R.string.permission_dialog_grant, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * 请求权限列表
     *
     * @param activity    任意的Activity，权限处理和Activity所用的fragment无关
     * @param requestCode 权限请求码
     * @param permissions 权限列表
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Only the missing permissions are requested; the answer arrives in the activity's
        // onRequestPermissionsResult with this requestCode.
        String[] deniedPermissions = filterDeniedPermissions(activity, permissions);
        if (deniedPermissions != null) {
            ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
        }
    }


    /**
     * 返回授权结果中是否包含拒绝的权限
     *
     * @return true表示包含
     */
    public static boolean containsDeniedResult(int... grantResults) {
        // Stops at the first non-granted entry; an empty array yields false.
        boolean flag = false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * 传进来权限表示用户拒绝了此权限，在指定的权限集合中是否存在被用户永久拒绝的权限
     */
    public static boolean hasPermanentlyDeniedPermission(Activity activity, String... permissions) {
        // Returns true at the first match. Callers pass permissions the user just denied, so true
        // means at least one of them is no longer shown a rationale.
        boolean flag = false;
        for (String permission : permissions) {
            if (isPermissionPermanentlyDenied(activity, permission)) { // 此方法内条件可能不满足，也可能是未经过询问的权限
                flag = true;
                break;
            }
        }

        return flag;
    }


}
