/*
 * Looks up resource ids by type and name in the app's own package at run time, and converts dp to
 * pixels.
 */
package com.cyvenor.fusion.common;

import android.content.Context;

/**
 * Resource ids looked up by name at run time.
 */
public class DynamicResources {

    public static int identifier(Context ctx, String type, String name) {
        // Returns 0 when no resource of that type and name exists, so callers must check for 0
        // before using the id.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int layout(Context ctx, String name) {
        return identifier(ctx, "layout", name);
    }

    public static int id(Context ctx, String name) {
        return identifier(ctx, "id", name);
    }

    public static int string(Context ctx, String name) {
        return identifier(ctx, "string", name);
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

}
