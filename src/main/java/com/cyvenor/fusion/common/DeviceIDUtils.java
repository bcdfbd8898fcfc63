/*
 * Reads and caches device identifiers: init fills the Android ID and the DRM device id once and
 * then tells the listener, synchronously on the calling thread. getPseudoId and getUniqueId are
 * computed again on every call from build properties and a fresh Android ID read, so they never
 * depend on init. Every failed read becomes "", never null.
 */
package com.cyvenor.fusion.common;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device identifiers. No OAID provider exists on this host, so the OAID is always "".
 */
public class DeviceIDUtils {

    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private static final DeviceIDUtils INSTANCE = new DeviceIDUtils();

    private volatile String androidId = "";

    private volatile String widevineId = "";

    public interface IDeviceIDListener {

        void onObtainOAIDCompleted();

    }

    private DeviceIDUtils() {
    }

    public static DeviceIDUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Both reads run on the caller's thread before the listener fires, so the getters already hold
     * their values inside onObtainOAIDCompleted; without init they return "".
     */
    public void init(Context context, IDeviceIDListener listener) {
        androidId = readAndroidId(context);
        widevineId = readWidevineId();
        if (listener != null) {
            listener.onObtainOAIDCompleted();
        }
    }

    public String getOAID() {
        return "";
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getWidevineId() {
        return widevineId;
    }

    /**
     * MD5 hex of seven Build fields joined with no separator, so it is the same for every device
     * sharing these properties.
     */
    public String getPseudoId() {
        return Cryptography.convert(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
    }

    /**
     * Reads the Android ID again instead of using the cached field, so this works before init as
     * well.
     */
    public String getUniqueId(Context context) {
        return Cryptography.convert(readAndroidId(context) + getPseudoId());
    }

    private static String readAndroidId(Context context) {
        try {
            // A null or empty ID, a null context or any thrown error all give "".
            return StringUtils.filterString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "");
        } catch (Throwable e) {
            return "";
        }
    }

    private static String readWidevineId() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            StringBuilder builder = new StringBuilder();
            // Each byte of the DRM unique id becomes two lowercase hex digits; any error, such as
            // the scheme being unsupported, gives "".
            for (byte b : drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Throwable e) {
            return "";
        } finally {
            // The MediaDrm is released on every path, and an error from release is swallowed so it
            // cannot replace the returned value.
            try {
                if (drm != null) {
                    drm.release();
                }
            } catch (Throwable ignored) {
            }
        }
    }

}
