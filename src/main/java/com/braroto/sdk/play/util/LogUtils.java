/*
 * Keeps an in-memory log in a shared static buffer, newest entry first, and writes it to logs.txt
 * in a "log" directory from FileUtils2 after every entry. buildLog puts a timestamped line at the
 * front and then calls saveLog. getLog returns version information followed by the buffer.
 * clearLog drops the buffer, and buildLog or getLog creates a new one on its next call.
 * clearLogFile deletes only the file and leaves the buffer untouched.
 */
package com.braroto.sdk.play.util;

import android.content.Context;
import android.provider.Settings;

import com.braroto.sdk.base.util.Logger;
import com.braroto.sdk.play.cde.SdkVersion;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * 日志工具
 */
public class LogUtils
{

    private static String TAG = LogUtils.class.getSimpleName();
    
    /**
     * Public and static, so any class may read or replace it; it is null after clearLog until the
     * next buildLog or getLog call recreates it.
     */
    public static StringBuffer sLogBuilder = new StringBuffer();
    
    public static void buildLog(String info, Context mContext)
    {
        
        if (sLogBuilder == null)
        {
            sLogBuilder = new StringBuffer();
        }
        // Each insert goes to position 0, so the four calls run in reverse order: the buffer gains
        // "\n" + time + " ----- " + info ahead of all older entries.
        sLogBuilder.insert(0, info);
        sLogBuilder.insert(0, " ----- ");
        sLogBuilder.insert(0, getCurrentTime(mContext));
        sLogBuilder.insert(0, "\n");
        saveLog(mContext);
    }
    
    public static String getLog(Context mContext)
    {
        if (sLogBuilder == null)
        {
            sLogBuilder = new StringBuffer();
        }
        // The separator goes into the shared buffer itself, not a copy, so each getLog call leaves
        // one more separator line in the stored log and in later saves.
        sLogBuilder.insert(0, "=========================");
        sLogBuilder.insert(0, "\n");
        return getVersionInfo(mContext) + sLogBuilder.toString();
    }
    
    private static String getVersionInfo(Context context)
    {
        try
        {
            // 获取软件版本号
            String packageName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            
            StringBuilder sb = new StringBuilder();
            sb.append("当前应用版本号:");
            sb.append(versionName);
            sb.append("\n");
            sb.append("当前CDE版本:");
            sb.append(SdkVersion.getInstance(context).getVersion());
            sb.append("\n");
            sb.append("上次跟新时间2014-12-26 16:29");
            
            return sb.toString();
        }
        catch (Exception e)
        {
            Logger.e(TAG, e.getMessage(), e);
        }
        // Returned when the package lookup or the version query throws; the exception is logged
        // first.
        return "获取版本号失败";
    }
    
    private static String getCurrentTime(Context context)
    {
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String strTimeFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
        // HOUR_OF_DAY is used only when the system setting is exactly "24"; otherwise, including
        // when it is unset, HOUR gives 0 to 11, so 14:05:09 prints as "02:05:09" with no AM/PM
        // marker.
        int hour =
            strTimeFormat != null && strTimeFormat.equals("24") ? c.get(Calendar.HOUR_OF_DAY) : c.get(Calendar.HOUR);
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute)).append(":")
            .append(String.format("%02d", second));
        return sb.toString();
    }
    
    public static void saveLog(Context mContext)
    {
        File dir = FileUtils2.getDir(mContext, "log");
        // The entire buffer is passed to FileUtils2.writeString, not only the newest entry.
        File file = new File(dir, "logs.txt");
        try
        {
            // 将日志内容写入logs.txt
            FileUtils2.writeString(sLogBuilder.toString(), file);
        }
        catch (IOException e)
        {
            // A failed write is only logged; the entry stays in the in-memory buffer.
            Logger.e(TAG, e.getMessage(), e);
        }
    }
    
    public static void clearLogFile(Context mContext)
    {
        File dir = FileUtils2.getDir(mContext, "log");
        
        File logFile = new File(dir, "logs.txt");
        // 清空日志文件
        FileUtils2.deleteFile(logFile);
    }
    
    public static void clearLog()
    {
        sLogBuilder = null;
    }
}
