package com.norlavex.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DensityUtil
{
    public static Bitmap gerZoomRotateBitmap(Bitmap bmpOrg, int rotateAngle)
    {
        int bmpOrgWidth, bmpOrgHeight;

        bmpOrgWidth = bmpOrg.getWidth();
        bmpOrgHeight = bmpOrg.getHeight();

        Matrix matrix = new Matrix();
        // Scaling by -1 on both axes is a 180° turn, so the result ends up rotated by rotateAngle
        // + 180 degrees.
        matrix.postScale(-1, -1);
        matrix.postRotate(rotateAngle); /* 旋转rotateAngle度 */
        return Bitmap.createBitmap(bmpOrg, 0, 0, bmpOrgWidth, bmpOrgHeight, matrix, true);
    }

    /**
     * Formats a count of seconds as hours/minutes/seconds and drops zero parts: 3725 gives
     * "1时2分5秒", 3605 gives "1时5秒", 0 gives "".
     */
    public static String cal(long tmp)
    {
        long time1 = 0, time2 = 0, time3 = 0;
        long temp1 = tmp % 3600; /* 除去整小时后剩余的秒数 */
        if (tmp >= 3600)
        {
            time1 = tmp / 3600;
            if (temp1 != 0)
            {
                if (temp1 >= 60)
                {
                    time2 = temp1 / 60;
                    if (temp1 % 60 != 0)
                    {
                        time3 = temp1 % 60;
                    }
                }
                else
                {
                    time3 = temp1;
                }
            }
        }
        else
        {
            time2 = tmp / 60;
            if (tmp % 60 != 0)
            {
                time3 = tmp % 60;
            }
        }
        String strout = "";

        if (time1 > 0)
        {
            strout = time1 + "时";
        }
        if (time2 > 0)
        {
            strout += time2 + "分";
        }
        if (time3 > 0)
        {
            strout += time3 + "秒";
        }
        return strout;
    }

    public static Bitmap decodeBitmapFromBase64(String photo)
    {
        Bitmap bitmap = null;

        // Null or blank input returns null, and so does any decode failure.
        if (photo != null && photo.trim().length() != 0)
        {
            try
            {
                byte[] dataArray = Base64.decode(photo, Base64.DEFAULT);

                bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(dataArray, 0, dataArray.length);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /*
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest: 11dp at density 1.5 is
        // 16.5, which gives 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /*
     * px 转 dp
     */
    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static String Time2String(long calltime)
    {
        String strout = "";
        long newTime = new Date().getTime();
        // Whole minutes elapsed since calltime. The 7-day test comes before the else, so 3 to 6
        // days fall through to "N天前": 5 days (7200 min) gives "5天前".
        long temp = (newTime - calltime) / (60 * 1000);

        if (temp < 60)
        {
            strout = temp + "分钟前";
        }
        else if (temp >= 60 && temp < 24 * 60)
        {
            strout = temp / 60 + "小时前";
        }
        else if (temp >= 24 * 60 && temp < 2 * 24 * 60)
        {
            strout = "昨天";
        }
        else if(temp >= 2 * 24 * 60 && temp < 3 * 24 * 60)
        {
            strout = "前天";
        }
        else if (temp >= 7 * 24 * 60)
        {
            // Formats with the default locale and time zone.
            SimpleDateFormat sdf1 = new SimpleDateFormat("M月dd日");
            
            strout = sdf1.format(new Date(calltime));
        }
        else
        {
            strout = temp / (24 * 60) + "天前";
        }
        return strout;
    }
}
