/*
 * Receives WeChat payment results. Each incoming intent goes to the IWXAPI, and onResp broadcasts
 * the error code under the package name plus ".weixinpay", restricted to this app, then finishes.
 * Requests from WeChat are ignored.
 */
package com.lordatec.customer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWxPay.Util;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
    private IWXAPI mWxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String wxappId = Util.getAppId(getApplicationContext());
		mWxApi = WXAPIFactory.createWXAPI(this, wxappId);
		mWxApi.handleIntent(getIntent(), this);		
	}

	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the intent being handled.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	    Log.e("wxPay",String.valueOf(resp.errCode)); 
		Log.e("wxPay",String.valueOf(resp.errStr)); 
		Intent intent=new Intent();
	    // Only errCode is broadcast. errStr is logged but not forwarded, so receivers see just the
	    // numeric result.
	    intent.putExtra("errCode", resp.errCode);
	    intent.setAction(this.getPackageName()+"."+"weixinpay");
	    intent.setPackage(this.getPackageName());
	    sendBroadcast(intent);
		finish();
	}
}
