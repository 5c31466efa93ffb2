/*
 * Resolves app folders on external storage and copies files. Each path getter checks that external
 * storage is mounted, creates its ConstantsUtil folder if missing, and returns that path. It
 * returns an empty string when storage is not mounted. LOGO_PATH and BG_PATH are built once, when
 * the class loads, so they reflect the storage state at that moment.
 */
package com.dradera.oa.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

    private static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getApkPath() {
        if (isSDCardExist()) {//是否有SD卡
            File dir = new File(ConstantsUtil.FILE_APP);//SD卡上的目录
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return ConstantsUtil.FILE_APP;
        }
        // An empty string signals that external storage is not mounted.
        return "";
    }

    public static String getLoginPicPath() {
        if (isSDCardExist())//是否有SD卡
        {
            File dir = new File(ConstantsUtil.LOGIN_PIC);//SD卡上的目录
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return ConstantsUtil.LOGIN_PIC;
        }
        return "";
    }

    public static String getWbDownloadPath() {
        if (isSDCardExist())//是否有SD卡
        {
            File dir = new File(ConstantsUtil.WB_DOWNLOAD);//SD卡上的目录
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return ConstantsUtil.WB_DOWNLOAD;
        }
        return "";
    }

    public static String getIconPath() {
        if (isSDCardExist())//是否有SD卡
        {
            File dir = new File(ConstantsUtil.ICON_PIC);//SD卡上的目录
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return ConstantsUtil.ICON_PIC;
        }
        return "";
    }

    /**
     * The name is appended with no separator added, so LOGIN_PIC must end with one. With no
     * storage the result is the bare name, "logo".
     */
    public static final String LOGO_PATH = getLoginPicPath() + "logo";
    public static final String BG_PATH = getLoginPicPath() + "background";

    /**
     * 利用流拷贝 Copy 文件
     */
    public static boolean copyFile(String fileFrom, String fileTo) {
        try {

            File file = new File(fileFrom);

            // These checks return false before any stream opens, so a missing, non-regular or
            // unreadable source never creates or truncates the destination.
            if (!file.exists()) {
                return false;
            }

            if (!file.isFile()) {
                return false;
            }

            if (!file.canRead()) {
                return false;
            }

            // both streams are closed whatever happens
            try (FileInputStream in = new FileInputStream(fileFrom);
                 FileOutputStream out = new FileOutputStream(fileTo)) {
                // Copies 1024 bytes at a time. read returns -1 at end of stream, and the last
                // chunk may be shorter, so only c bytes are written.
                byte bt[] = new byte[1024];
                int c;
                while ((c = in.read(bt)) != -1) {
                    out.write(bt, 0, c);
                }
                out.flush();
            }
            return true;

        } catch (Exception ex) {
            // Any I/O failure, such as an unwritable destination, is printed and reported as
            // false; a partly written destination may remain.
            ex.printStackTrace();
            return false;
        }
    }

}
