/*
 * Turns a login reply into an AccountInfo. A reply counts only when code is 0, a "data" key exists
 * and the transformed data is non-empty; otherwise the raw JSON and the retry count go to
 * notifyBusinessException. The data object supplies the account, token and anti-addiction
 * settings. The top-level "extra" object is handed to reportEvents, and only after that is the
 * result passed to notifyDataChanged.
 */
package com.cyvenor.fusion.network.callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvenor.fusion.common.okhttp.listener.DisposeDataHandle;
import com.cyvenor.fusion.common.okhttp.response.CommonCallback;
import com.cyvenor.fusion.user.activecode.ActiveCodeController;
import com.cyvenor.fusion.user.activecode.ActiveCodePopupInfo;
import com.cyvenor.fusion.user.activecode.PendingActiveCodeHolder;
import com.cyvenor.fusion.extra.event.EventManager;
import com.cyvenor.fusion.extra.event.EventParser;
import com.cyvenor.fusion.extra.event.GameEvent;
import com.cyvenor.fusion.network.response.AccountInfo;
import com.cyvenor.fusion.network.response.AccountResponse;

import java.util.LinkedList;

import org.json.JSONObject;

public class LoginCallback extends CommonCallback<AccountResponse> {

    private static final String TAG = LoginCallback.class.getSimpleName();

    public LoginCallback(final int what, final Bundle extras, final DisposeDataHandle disposeDataHandle) {
        super(what, extras, disposeDataHandle);
    }

    @Override
    protected void parseJson(int retryTime, String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);

        // A missing code reads as -1, so it can never pass the success check below.
        int code = jsonObj.optInt("code", -1);
        String msg = jsonObj.optString("msg", "");

        boolean hasData = code == 0 && jsonObj.has("data");
        if (hasData) {
            String data = jsonObj.optString("data", "");
            data = transformDataField(data);
            if (data != null && !TextUtils.isEmpty(data)) {
                AccountInfo resp = new AccountInfo();
                resp.setCode(code);
                resp.setMsg(msg);

                JSONObject dataObj = new JSONObject(data);
                // These seven fields use getString, so a missing one throws JSONException out of
                // parseJson before any notification is sent.
                resp.setUkey(dataObj.getString("ukey"));
                resp.setSdkUserId(dataObj.getString("sdkUserId"));
                resp.setSdkUserName(dataObj.getString("sdkUserName"));
                resp.setSdkNickName(dataObj.getString("sdkNickName"));
                resp.setToken(dataObj.getString("token"));
                resp.setTime(dataObj.getString("time"));
                resp.setExtension(dataObj.getString("extension"));

                // The real-name and anti-addiction blocks are optional. When a block is absent its
                // setters are never called, so AccountInfo keeps whatever values it starts with,
                // not the fallbacks written here.
                JSONObject realNameBo = dataObj.optJSONObject("realNameBo");
                if (realNameBo != null) {
                    resp.setVerified(realNameBo.optBoolean("verify", false));
                    resp.setAge(realNameBo.optInt("age", -1));
                }

                JSONObject antiAddictionConfigBo = dataObj.optJSONObject("antiAddictionConfigBo");
                if (antiAddictionConfigBo != null) {
                    resp.setRealNameLevel(antiAddictionConfigBo.optInt("realName", 1));
                    resp.setBehaviorLevel(antiAddictionConfigBo.optInt("behavior", 1));
                    // Any non-zero heartbeat counts as enabled: 2 gives true, while 0 or an absent
                    // key gives false. The gap falls back to 30000.
                    resp.setHeartbeatEnabled(antiAddictionConfigBo.optInt("heartbeat", 0) != 0);
                    resp.setHeartbeatGap(antiAddictionConfigBo.optInt("gap", 30000));
                }

                resp.setAv(dataObj.optString("av", ""));
                resp.setLv(dataObj.optString("lv", ""));

                // extra is read from the top level of the reply, not from data. A failure here is
                // printed and swallowed, so the login result is still delivered.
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
     * Runs its two steps in separate try blocks, so a bad event list still lets the active-code
     * popup info be stored, and neither failure reaches the caller. A null extra is passed to both
     * parsers as it is.
     */
    private void reportEvents(JSONObject extra) {
        try {
            LinkedList<GameEvent> eventList = EventParser.parse(extra);
            EventManager.getInstance().addEvents(eventList);
        } catch (Exception e) {
            // ignore
        }

        try {
            ActiveCodePopupInfo popupInfo = ActiveCodeController.parsePopupInfo(extra);
            PendingActiveCodeHolder.getInstance().setPending(popupInfo);
        } catch (Exception e) {
            // ignore
        }
    }
}
