/*
 * Parses a server reply into a DataResponse. A code of 0 yields a response carrying the code, the
 * msg and the transformed data string, which is passed to notifyDataChanged. Any other code,
 * including a missing one, sends the raw JSON and the retry count to notifyBusinessException.
 */
package com.cyvenor.fusion.network.callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvenor.fusion.common.okhttp.listener.DisposeDataHandle;
import com.cyvenor.fusion.common.okhttp.response.CommonCallback;
import com.cyvenor.fusion.network.response.DataResponse;

import org.json.JSONObject;

public class AccountCallback extends CommonCallback<DataResponse> {

    private static final String TAG = AccountCallback.class.getSimpleName();

    public AccountCallback(final int what, final Bundle extras, final DisposeDataHandle disposeDataHandle) {
        super(what, extras, disposeDataHandle);
    }

    @Override
    protected void parseJson(int retryTime, String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);

        int code = jsonObj.optInt("code", -1);
        String msg = jsonObj.optString("msg", "");

        // Unlike the login and settings callbacks, success here needs no "data" key, so a reply of
        // {"code":0} still counts.
        boolean hasData = code == 0;
        if (hasData) {
            DataResponse resp = new DataResponse();
            resp.setCode(code);
            resp.setMsg(msg);

            String data = jsonObj.optString("data", "");
            data = transformDataField(data);
            // When the transformed data is null or empty, setData is skipped and getData keeps its
            // default empty string.
            if (data != null && !TextUtils.isEmpty(data)) {
                resp.setData(data);
            }

            notifyDataChanged(resp);
        } else {
            notifyBusinessException(retryTime, json);
        }
    }
}
