/*
 * Submits user feedback, a contact string and a text, to feedback/save. feed() stores both and
 * calls getData(), which posts them as a signed JSON body. The reply goes from onSuccess() into
 * parseJSON(), which reports success or a parse failure.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_FeedBackApi extends BaseApi {
    private final String METHOD_NAME = "feedback/save";
    private String contact;
    private String content;

    public NA_FeedBackApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void feed(String contact, String content) {
        this.contact = contact;
        this.content = content;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        HashMap<String, Object> params = new HashMap<>();
        params.put("contact", contact);
        // String.format puts a fixed prefix in front of the text, so for content "slow" the sent
        // text is that prefix followed by slow.
        params.put("content", String.format("泊客侠%s", content));
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }


    private void parseJSON(String response) {
        try {

            JSONObject json = new JSONObject(response);
            int state = json.getInt("state");
            // Only state 0 produces a message, through sendMessageSuccess, so a non-zero state
            // sends nothing at all.
            if (state == 0) {
                sendMessageSuccess("反馈提交成功！");
            }
        } catch (JSONException e) {
            // A reply that is not JSON or has no state gives a generic failure text.
            sendMessageError("操作失败");
        }
    }
}
