/*
 * Builds the app's folder paths under the external storage root once, when the class loads, so
 * that callers can append file names to them.
 */
package com.dradera.oa.util;

import android.os.Environment;

/**
 * Folders on external storage; each ends in "/" so that file names can be appended.
 */
public class ConstantsUtil {
    private static final String ROOT = Environment.getExternalStorageDirectory() + "/DraderaOA/";
    public static final String FILE_APP = ROOT + "apk/";
    public static final String LOGIN_PIC = ROOT + "loginPic/";
    public static final String WB_DOWNLOAD = ROOT + "download/";
    public static final String ICON_PIC = ROOT + "icon/";
}
