package com.dradera.oa.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dradera.oa.MyApplication;
import com.dradera.oa.activity.BaseWebViewActivity;

public class ContactsTools
{
    public static void jumpToQQ(String number) throws ActivityNotFoundException
    {
        String url="mqqwpa://im/chat?chat_type=wpa&uin=" + number;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }


    public static void jumpToWeiXin() throws ActivityNotFoundException
    {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        MyApplication.getContext().startActivity(intent);
    }


    public static void jumpToMessage(String number)
    {
        Uri uri = Uri.parse("sms:" + number);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }


    public static void jumpToCall(String number)
    {
        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }

    public static void jumpToCompanyMail(String receiverId){
        String domain;
        if( SharedPrefsUtil.isIntranet() )
        {
            domain = SharedPrefsUtil.getLoginInfo("intranet");
        }else
        {
            domain = SharedPrefsUtil.getLoginInfo("domain");
        }
        Intent intent = new Intent();
        intent.setClass(MyApplication.getContext(), BaseWebViewActivity.class);
        intent.putExtra("title", "写邮件");
        intent.putExtra("url", domain + "mobile/directLogin?username=" +  SharedPrefsUtil.getLoginInfo("userName")
                + "&password=" + MD5Util.toMD5(SharedPrefsUtil.getLoginInfo("psw")) + "&direct=email/Send?BarCode=721~~androidtype=y~~sendType=1~~"
                + "reciverID="+ receiverId.trim());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }

    /**
     * 检查应用程序是否存在
     *
     * @param packageName
     * @return
     */
    public static boolean checkAppExist(String packageName)
    {
        if (packageName == null || "".equals(packageName)) return false;
        try
        {
            MyApplication.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
