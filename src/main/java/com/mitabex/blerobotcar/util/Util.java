package com.mitabex.blerobotcar.util;

import android.content.Context;

public class Util {

    /**
     * dp to pixels by the display density, rounded to the nearest pixel.
     */
    public static int Dp2Px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
