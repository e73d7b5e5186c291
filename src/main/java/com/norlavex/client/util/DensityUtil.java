/*
 * Static helpers for display work: rotating a bitmap, turning a seconds count or a past timestamp
 * into Chinese-labelled text, decoding Base64 into a Bitmap, and converting between dp and px with
 * the screen density. The methods are independent and share no state.
 */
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
        // Scaling by -1 on both axes equals a 180-degree turn, so the net rotation is 180 plus
        // rotateAngle; for example 90 gives 270 overall, and createBitmap shifts the result back
        // into positive coordinates.
        matrix.postScale(-1, -1);
        matrix.postRotate(rotateAngle); /* 旋转rotateAngle度 */
        return Bitmap.createBitmap(bmpOrg, 0, 0, bmpOrgWidth, bmpOrgHeight, matrix, true);
    }

    /**
     * Zero components are dropped, e.g. 3605 gives 1时5秒, and 0 or any negative input gives an
     * empty string.
     */
    public static String cal(long totalSeconds)
    {
        long hours = 0, minutes = 0, seconds = 0;
        long secondsAfterHours = totalSeconds % 3600; /* 除去整小时后剩余的秒数 */
        // Worked case: 3725 gives secondsAfterHours 125, then hours 1, minutes 2 and seconds 5, so
        // the result is 1时2分5秒.
        if (totalSeconds >= 3600)
        {
            hours = totalSeconds / 3600;
            if (secondsAfterHours != 0)
            {
                if (secondsAfterHours >= 60)
                {
                    minutes = secondsAfterHours / 60;
                    if (secondsAfterHours % 60 != 0)
                    {
                        seconds = secondsAfterHours % 60;
                    }
                }
                else
                {
                    seconds = secondsAfterHours;
                }
            }
        }
        else
        {
            minutes = totalSeconds / 60;
            if (totalSeconds % 60 != 0)
            {
                seconds = totalSeconds % 60;
            }
        }
        String strout = "";

        if (hours > 0)
        {
            strout = hours + "时";
        }
        if (minutes > 0)
        {
            strout += minutes + "分";
        }
        if (seconds > 0)
        {
            strout += seconds + "秒";
        }
        return strout;
    }

    public static Bitmap decodeBitmapFromBase64(String photo)
    {
        Bitmap bitmap = null;

        // Null or whitespace-only input returns null without decoding; an exception during Base64
        // or bitmap decoding is printed and also yields null.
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
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10.3 dp
        // at density 2.0 is 20.6 + 0.5 = 21.1, giving 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /*
     * px 转 dp
     */
    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 3.0 is 33.3 + 0.5, giving 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String Time2String(long calltime)
    {
        String strout = "";
        long newTime = new Date().getTime();
        // Whole elapsed minutes, truncated; a calltime in the future makes this negative and it
        // falls into the first branch.
        long minutes = (newTime - calltime) / (60 * 1000);

        if (minutes < 60)
        {
            strout = minutes + "分钟前";
        }
        else if (minutes >= 60 && minutes < 24 * 60)
        {
            strout = minutes / 60 + "小时前";
        }
        else if (minutes >= 24 * 60 && minutes < 2 * 24 * 60)
        {
            strout = "昨天";
        }
        else if(minutes >= 2 * 24 * 60 && minutes < 3 * 24 * 60)
        {
            strout = "前天";
        }
        else if (minutes >= 7 * 24 * 60)
        {
            // Seven days or more shows the month and day of calltime, using the default locale and
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("M月dd日");
            
            strout = sdf.format(new Date(calltime));
        }
        else
        {
            // Only the 3-to-6-day range reaches here, e.g. 5000 minutes is 5000 / 1440 = 3, giving
            // 3天前.
            strout = minutes / (24 * 60) + "天前";
        }
        return strout;
    }
}
