/*
 * Turns a spec such as "R.layout.name" into a resource id through DynamicResources.
 */
package com.cyvenor.fusion.utils;

import android.content.Context;

import com.cyvenor.fusion.common.DynamicResources;

public class ResourceHelper {

    /**
     * @param spec "R.&lt;type&gt;.&lt;name&gt;", for example "R.layout.mango_fusion_prompt"; 0 when malformed
     */
    public static int getIdentifier(Context ctx, String spec) {
        String[] parts = spec == null ? new String[0] : spec.split("\\.");
        // split drops trailing empty parts, so "R.layout." gives two parts and "R..x" an empty
        // type. Both return 0, as does null.
        if (parts.length != 3 || !"R".equals(parts[0]) || parts[1].isEmpty() || parts[2].isEmpty()) {
            return 0;
        }
        return DynamicResources.identifier(ctx, parts[1], parts[2]);
    }

}
