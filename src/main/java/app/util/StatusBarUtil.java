/*
 * Looks up the status bar height in pixels through reflection on the platform's internal dimension
 * resources, and returns 0 when any step throws.
 */
package app.util;

import android.content.Context;

public class StatusBarUtil {
    // 获取状态栏的高度
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object dimens = clazz.newInstance();
            // The field holds a resource id, which is read as an object, then turned into text and
            // parsed back to an int.
            int resourceId = Integer.parseInt(clazz.getField("status_bar_height").get(dimens).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
