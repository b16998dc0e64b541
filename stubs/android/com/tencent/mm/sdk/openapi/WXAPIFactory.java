// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. It plays an installed WeChat that
// neither pays nor shares: sendReq answers the way WeChat calls back into an app, by starting the app's
// own <package>.wxapi.WXPayEntryActivity (payments) or WXEntryActivity (shares) as declared in its
// manifest, whose handleIntent then hands the answer to their IWXAPIEventHandler. The answer is
// "cancelled by the user" unless a test has set another error code with setAnswer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Makes the app's IWXAPI.
 */
public class WXAPIFactory {
    private static final String EXTRA_COMMAND_TYPE = "wx_command_type";
    private static final String EXTRA_ERR_CODE = "wx_err_code";
    private static final String EXTRA_TRANSACTION = "wx_transaction";

    private static int answer = BaseResp.ErrCode.ERR_USER_CANCEL;

    /**
     * For tests: sets the errCode that later requests are answered with (BaseResp.ErrCode.ERR_OK for done).
     */
    public static void setAnswer(int errCode) {
        answer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(context, appId);
    }

    /**
     * checkSignature is ignored here; the WeChat SDK uses it to check the installed WeChat's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPI(context, appId);
    }

    private static class WXAPI implements IWXAPI {
        private final Context context;

        WXAPI(Context context, String appId) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /**
         * Always true here, unlike the WeChat SDK, which checks that WeChat is installed and
         * recent enough.
         */
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX
                    ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            String activity = findActivity(entry);
            if (activity == null) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context, activity);
            intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, answer);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            context.startActivity(intent);
            return true;
        }

        /** The app's declared activity whose name ends with suffix, or null. */
        private String findActivity(String suffix) {
            try {
                ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo info : activities) {
                    if (info.name.endsWith(suffix)) {
                        return info.name;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            return null;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                return false;
            }
            BaseResp resp = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) == ConstantsAPI.COMMAND_PAY_BY_WX
                    ? new PayResp() : new SendMessageToWX.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
