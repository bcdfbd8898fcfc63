/*
 * Turns a settings reply into a SettingsResponse holding a server time, a logging flag, an
 * exit-persuade value and an extension JSON string that ends up with an areaId. Success needs code
 * 0, a "data" key and non-empty transformed data; other replies go to notifyBusinessException.
 * Events from the top-level "extra" object are reported before notifyDataChanged receives the
 * result.
 */
package com.cyvenor.fusion.network.callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvenor.fusion.common.TypeConverter;
import com.cyvenor.fusion.common.okhttp.listener.DisposeDataHandle;
import com.cyvenor.fusion.common.okhttp.response.CommonCallback;
import com.cyvenor.fusion.extra.event.EventManager;
import com.cyvenor.fusion.extra.event.EventParser;
import com.cyvenor.fusion.extra.event.GameEvent;
import com.cyvenor.fusion.network.response.SettingsResponse;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsCallback extends CommonCallback<SettingsResponse> {

    private static final String TAG = SettingsCallback.class.getSimpleName();

    public SettingsCallback(final int what, final Bundle extras, final DisposeDataHandle disposeDataHandle) {
        super(what, extras, disposeDataHandle);
    }

    @Override
    protected void parseJson(int retryTime, String json) throws Exception {

        JSONObject jsonObj = new JSONObject(json);
        // Unlike the other callbacks, code and msg are read with getInt and getString. A reply
        // missing either one throws JSONException instead of reaching notifyBusinessException.
        int code = jsonObj.getInt("code");
        String msg = jsonObj.getString("msg");
        boolean hasData = code == 0 && jsonObj.has("data");
        if (hasData) {
            String data = jsonObj.optString("data", "");
            data = transformDataField(data);
            if (data != null && !TextUtils.isEmpty(data)) {
                SettingsResponse resp = new SettingsResponse();
                resp.setCode(code);
                resp.setMsg(msg);

                JSONObject dataObj = new JSONObject(data);

                // Defaults to the current time in seconds. A time such as "-5" or "12a" fails
                // isDigitsOnly and keeps that default. A digits-only string is converted, with the
                // current time as TypeConverter's fallback. An absent key yields "0", which is
                // digits-only, so it is converted too.
                long time = System.currentTimeMillis() / 1000L;
                String timeStr = dataObj.optString("time", "0");
                if (!TextUtils.isEmpty(timeStr) && TextUtils.isDigitsOnly(timeStr)) {
                    time = TypeConverter.toLong(timeStr, time);
                }

                // Any non-zero enableLogging counts as on, and exitPersuade falls back to -1 when
                // absent.
                boolean loggingEnabled = dataObj.optInt("enableLogging", 0) != 0;

                int exitPersuade = dataObj.optInt("exitPersuade", -1);
                String extension = null;
                if (dataObj.has("extension")) {
                    extension = dataObj.optString("extension", null);
                    // A parseable extension gains areaId "1" only when it lacks one: {"a":2}
                    // becomes {"a":2,"areaId":"1"}, and an existing areaId is left as it is. Text
                    // that is not a JSON object becomes null.
                    try {
                        JSONObject innerJsonObj = new JSONObject(extension);
                        if (!innerJsonObj.has("areaId")) {
                            innerJsonObj.put("areaId", "1");
                            extension = innerJsonObj.toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        extension = null;
                    }
                }

                // Covers both an absent extension and one discarded above, replacing it with
                // {"areaId":"1"}.
                if (TextUtils.isEmpty(extension)) {
                    try {
                        JSONObject extensionJsonObj = new JSONObject();
                        extensionJsonObj.put("areaId", "1");
                        extension = extensionJsonObj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                resp.setTime(time);
                resp.setLoggingEnabled(loggingEnabled);
                resp.setExitPersuade(exitPersuade);
                resp.setExtension(extension);

                try {
                    JSONObject extra = jsonObj.optJSONObject("extra");
                    reportEvents(extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notifyDataChanged(resp);

            } else {
                notifyBusinessException(retryTime, json);
            }
        } else {
            notifyBusinessException(retryTime, json);
        }
    }

    /**
     * Only events are reported here. A failure in parsing or adding them is swallowed, so the
     * settings result is still delivered.
     */
    private void reportEvents(JSONObject extra) {
        try {
            LinkedList<GameEvent> eventList = EventParser.parse(extra);
            EventManager.getInstance().addEvents(eventList);
        } catch (Exception e) {
            // ignore
        }
    }
}
