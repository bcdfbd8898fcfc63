// Stand-in for the channel's game SDK (UC): a plain stand-in, not the vendor's code.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object>
{
    /**
     * The value of key, or defaultValue when there is none.
     */
    public Object get(String key, Object defaultValue)
    {
        Object value = this.get(key);
        return value != null ? value : defaultValue;
    }
}
