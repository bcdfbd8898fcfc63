/*
 * A Properties set loaded from the assets file as UTF-8 text, so non-ASCII values are read intact.
 * Any open or read failure is printed and an empty set is returned, so getProperty then yields
 * null for every key.
 */
package com.cyvenor.fusion;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The key/values of the parameters file in assets: UCGameId, UCOrientation, AppId, AppKey,
 * ChannelId and ServerUrl.
 */
public class MangoParameters extends Properties {

    private static final String FILE_NAME = "mango_fusion.properties";

    public static MangoParameters fromAssets(Context context) {
        MangoParameters parameters = new MangoParameters();
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            parameters.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameters;
    }
}
