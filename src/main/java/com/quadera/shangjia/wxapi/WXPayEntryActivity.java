/*
 * Receives the result of a WeChat payment, forwards it to a statically registered callback, then
 * closes without animation. onCreate and onNewIntent pass the incoming intent to the SDK, which
 * reports back through onReq or onResp. onResp only stores the response, and onResume runs
 * handleWXResponse to map its error code to one callback method. Until a response arrives, that
 * method retries every 500 ms on the UI thread.
 */
package com.quadera.shangjia.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quadera.shangjia.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.pay.RequestCallback;

import java.util.Timer;
import java.util.TimerTask;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    public IWXAPI api;
    public BaseResp resp;
    /**
     * Static so a caller can register it before this activity exists. It is cleared after each pay
     * response, so one registration receives at most one pay result.
     */
    public static RequestCallback payCallback;

    public static void setPayCallback(RequestCallback callback) {
        payCallback = callback;
    }

    public final void handleWXResponse() {
        if (resp != null) {
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                Log.e("WXPayEntryActivity", "handleWXResponse: " + resp.errCode);
                // Success and failure both pass "3". ERR_COMM and ERR_UNSUPPORT go to onStart, and
                // any other code calls nothing.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        if (payCallback != null) {
                            payCallback.onSuccess("3");
                        }
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        if (payCallback != null) {
                            payCallback.onFailure("3");
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (payCallback != null) {
                            payCallback.onCancel();
                        }
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        if (payCallback != null) {
                            payCallback.onStart();
                        }
                        break;
                }
                // Runs even when no case matched, so an earlier registration never receives a
                // later payment's result.
                payCallback = null;
            }
            // Runs for any non-null response, including non-pay types, so the activity closes once
            // the SDK has delivered anything.
            finish();
            overridePendingTransition(0, 0);
        } else {
            // 处理中间态
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleWXResponse();
                        }
                    });
                }
            }, 500); // 延迟500ms后再次处理
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would return the original launch intent, which would then
        // be parsed again.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
        Log.i("WXPayEntryActivity", "--------onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("WXPayEntryActivity", "------wxpay Req=" + req.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only stores the response; processing waits for onResume or a pending timer retry.
        this.resp = baseResp;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleWXResponse();
    }
}
