/*
 * Caches display density and screen size in static fields when init runs, and converts dp to
 * pixels from the cached density. The stored height is the display metrics height plus the system
 * navigation bar height; the getters and dpToPx return zero until init has been called.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static float density;
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        int rawHeight = metrics.heightPixels;
        int navBarHeight = getNavigationBarHeight(context);
        screenHeight = rawHeight + navBarHeight;
    }

    /**dp转px*/
    public static int dpToPx(float val) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
        // 15.5, truncated to 15.
        return (int) (val * density + 0.5f);
    }

    /**获取屏幕宽度*/
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**获取屏幕高度（包含导航栏）*/
    public static int getScreenHeight() {
        return screenHeight;
    }

    /** 获取导航栏高度*/
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resId);
    }
}
