/*
 * Base request whose fields become form fields by reflection. toForm starts at the runtime class
 * and walks up to Object, so fields declared in a subclass come before appId, appKey and
 * channelId. Extras come last and replace any field of the same name.
 */
package com.cyvenor.fusion.network.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request: its String and number fields and its extras go out as form fields. Null values are
 * left out.
 */
public class BaseParams {

    private String appId;
    private String appKey;
    private String channelId;
    /**
     * Its type is Map, neither String nor primitive, so toForm never sends this field itself, only
     * its entries.
     */
    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public Map<String, String> toForm() {
        Map<String, String> form = new LinkedHashMap<String, String>();
        // The order of getDeclaredFields within one class is not fixed by Java, so the order of
        // fields within a class may vary.
        for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Class<?> fieldType = field.getType();
                // Static and synthetic fields, and fields of any other object type, such as
                // Integer or a List, are skipped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || !(fieldType == String.class || fieldType.isPrimitive())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // A null String is left out. A primitive is always sent as text, so a boolean
                    // false gives "false" and an int 2 gives "2".
                    if (value != null) {
                        form.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // putExtra("token", "x") replaces a token field already in the form; an extra with a null
        // value is skipped, so it hides nothing.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            if (entry.getValue() != null) {
                form.put(entry.getKey(), entry.getValue());
            }
        }
        return form;
    }
}
