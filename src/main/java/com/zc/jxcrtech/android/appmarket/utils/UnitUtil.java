/*
 * Turns byte sizes and counts into short display labels, using the platform formatter for sizes
 * and Chinese unit suffixes for counts.
 */
package com.zc.jxcrtech.android.appmarket.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.text.DecimalFormat;

public class UnitUtil {
    /***
     * 将byte 进行转换
     */
    public static String convertFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);//自动转换为MB或者KB
    }

    /***
     * 将数值进行转换
     */
    public static String convertNum(int len) {
        // Examples: 9999 returns "9999"; 56789 gives 5.6789 and "5.7万"; 123456 gives 12.3456 and
        // "12万"; 250000000 gives "2.50亿". From 100000 upward the 万 form drops its decimal.
        double num = len;
        String result = "";
        if (num >= 100000000) {
            result = new DecimalFormat("0.00亿").format(num / 100000000D);
        } else if (num >= 100000) {
            result = new DecimalFormat("0万").format(num / 10000D);
        } else if (num >= 10000) {
            result = new DecimalFormat("0.0万").format(num / 10000D);
        } else {
            return "" + len;
        }
        return result;
    }
}
