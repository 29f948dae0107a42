/*
 * Two helpers: an MD5 hex digest of a string, and a cleanup of stale files in a shared cache
 * folder on external storage. On Android 6.0 and later the cleanup does nothing unless write
 * permission is granted.
 */
package com.galvaren.yykl.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public final class Commons {

    public static final String SHARE_CACHE_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath()+"/pyh/tmp/share/";

    public static String md5(String source){
        String ret;
        // Null or empty input yields an empty string rather than a digest.
        if(TextUtils.isEmpty(source)){
            ret = "";
        }else {
            MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
                byte[] bytes = md5.digest(source.getBytes());
                StringBuffer buffer = new StringBuffer();
                for (byte b : bytes) {
                    // Masking with 0xff maps a signed byte to 0–255, so byte -1 gives "ff". Byte
                    // 0x0a gives "a", which is padded to "0a", keeping every byte at two hex
                    // digits (32 characters total).
                    String temp = Integer.toHexString(b & 0xff);
                    if (temp.length() == 1) {
                        buffer.append(0);
                    }
                    buffer.append(temp);
                }
                ret = buffer.toString();
            }catch (NoSuchAlgorithmException ex){
                Log.e("yykl","加密异常",ex);
                // Callers get null here, which differs from the empty-string result for empty
                // input.
                ret = null;
            }
        }
        return ret;
    }

    public static void deleteExpireFiles(Context context){
        //先判断有没有SD卡读写权限
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            int check = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (check != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        //删除超过一天的文件
        File folder = new File(SHARE_CACHE_PATH);
        // The cutoff is now minus 86,400,000 ms, and the filter keeps files last modified before
        // it.
        final long time = System.currentTimeMillis() - 
                TimeUnit.MILLISECONDS.convert(1,TimeUnit.DAYS);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.lastModified() < time;
                }
            });
            for (File cp : files) {
                boolean ret = cp.delete();
                // The delete result is only logged, and failed deletions are not retried.
                Log.e("yykl", "删除文件:" + cp.getAbsolutePath() + (ret ? "成功" : "失败"));
            }
        }
    }
}
