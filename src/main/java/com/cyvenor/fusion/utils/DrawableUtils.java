/*
 * Helpers for view backgrounds: one builds a solid rectangle with equal rounded corners, the other
 * sets a drawable on a view across Android versions.
 */
package com.cyvenor.fusion.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.cyvenor.fusion.common.DynamicResources;

public class DrawableUtils {

    /**
     * 创建弯曲背景
     */
    public static GradientDrawable createRoundedBackground(Activity activity, int color, float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setShape(GradientDrawable.RECTANGLE);
        // The eight entries are the x and y radii of the four corners, top-left then clockwise;
        // each comes from converting radius through DynamicResources.dip2px, so every corner gets
        // the same curve.
        background.setCornerRadii(new float[]{
                DynamicResources.dip2px(activity, radius), DynamicResources.dip2px(activity, radius),
                DynamicResources.dip2px(activity, radius), DynamicResources.dip2px(activity, radius),
                DynamicResources.dip2px(activity, radius), DynamicResources.dip2px(activity, radius),
                DynamicResources.dip2px(activity, radius), DynamicResources.dip2px(activity, radius)});

        return background;
    }

    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }

}
