/*
 * Entry activity for the WeChat open SDK. onCreate and onNewIntent hand each incoming intent to
 * the IWXAPI, which calls onReq for requests sent from WeChat and onResp for results of calls the
 * app made. A request becomes a launch of EntranceActivity, and mini-program parameters are also
 * handed to a registered UzWx callback. A response is packed into a broadcast delivered only
 * inside this package.
 */
package com.lordatec.customer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private static final String TAG = "WXEntryActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Log.e("Tim","=========onCreate============");
		// The app ID is read at runtime from the plugin's Util. The false argument to createWXAPI
		// turns off the SDK's signature check.
		String wxappId = Util.getAppId(getApplicationContext());
		//创建IWXAPI 的handler
		api = WXAPIFactory.createWXAPI(this, wxappId,false);
		// handleIntent parses the intent and calls onReq or onResp on this object, which is the
		// registered handler.
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		Log.e("Tim","=========onNewIntent============");
        // setIntent keeps getIntent current, and goToGetMsg relies on this when it copies the
        // extras of the latest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
	
	@Override
	public void onReq(BaseReq req) {
		Log.e("Tim","=========onReq============");
		try{
            if (req != null){
                // Get-message requests skip the parsing below and only bring the main screen
                // forward.
                if (req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX ){ //跳转到主界面
                    goToGetMsg();
                }else {
					Log.e("Tim","=========req is not null ============");
                    // Any other request type is assumed to be a show-message request; a different
                    // type makes these casts throw, and the catch below only finishes the activity.
                    ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                    if (showReq != null){
						Log.e("Tim","=========showReq is not null ============");
                        WXMediaMessage wxMsg = showReq.message;
                        // The media object is cast to the app-extend type, and its extInfo string
                        // becomes the only field, app_params, that is passed on.
                        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
                        String extInfo = obj.extInfo;
                        JSONObject wxArguments = new JSONObject();
                        wxArguments.put("app_params",extInfo);
                        //下面是如果返回到前台   把参数传递到前台
                        if(UzWx.miniToApp != null){
                        	// The callback runs only when a page has registered it.
                        	// startMyActivity below runs either way, so the same parameters also
                        	// reach EntranceActivity.
                        	UzWx.miniToApp.success(wxArguments, false);
                        }
                        //下面是如果已经关闭app并返回到前台
                        startMyActivity(wxArguments);
                        // Only this branch, goToGetMsg and a thrown exception finish; a null request
                        // leaves the activity on screen.
                        finish();
                    }
                }
            }
        }catch (Exception e){
            finish();
        }
		
	}
	private void goToGetMsg(){
		Intent intent = new Intent(this, EntranceActivity.class);
	    // With SINGLE_TOP, an EntranceActivity already at the top receives onNewIntent instead of
	    // a second instance being created.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    // Copies every extra from the current WeChat intent, so EntranceActivity sees the original
	    // request data.
	    intent.putExtras(getIntent());
        startActivity(intent);
	    finish();
	}
	
	private void startMyActivity(JSONObject wxArguments) {
        Intent intent = new Intent(this, EntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The parameters travel as a JSON string under wx_arguments. Unlike goToGetMsg, this
        // copies no WeChat extras and leaves finishing to the caller.
        intent.putExtra("wx_arguments",wxArguments.toString());
        startActivity(intent);
    }
	
	@Override
	public void onResp(BaseResp resp) {
		Log.e("Tim","=========onResp============");
		// errCode, type and msg go into every broadcast. Extra fields are added only for auth,
		// mini-program launch and subscribe-message responses, each after a cast to the matching
		// response type.
		Intent intent = new Intent();
	    intent.putExtra("errCode", resp.errCode);
	    intent.putExtra("type", resp.getType());
	    intent.putExtra("msg", resp.errStr);
		if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){ //授权登录
			intent.putExtra("code", ((SendAuth.Resp)resp).code);
		}else if(resp.getType()==ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){//小程序
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
			intent.putExtra("extMsg", launchMiniProResp.extMsg);
		}else if (resp.getType()==ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) { //小程序一次性订阅回调
			SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
			intent.putExtra("templateId", subscribeMsgResp.templateID);
			intent.putExtra("action", subscribeMsgResp.action);
			intent.putExtra("openId", subscribeMsgResp.openId);
			intent.putExtra("reserved", subscribeMsgResp.reserved);
			intent.putExtra("scene", subscribeMsgResp.scene);
		}
		//UI界面的按钮点击事件之类的操作回调结果
	    intent.setAction(this.getPackageName()+"."+"weixinshare");
	    // setPackage limits delivery to receivers in this app. The action is the package name plus
	    // ".weixinshare", so a listener must register that exact string.
	    intent.setPackage(this.getPackageName());
	    sendBroadcast(intent);
		//微信通知的回调结果
	    switch (resp.errCode) {
		    case BaseResp.ErrCode.ERR_OK:
		    	Log.v(TAG, "发送成功");
	            break;
	        case BaseResp.ErrCode.ERR_USER_CANCEL:
	        	Log.v(TAG, "发送取消");
	            break;
	        case BaseResp.ErrCode.ERR_AUTH_DENIED:
	        	Log.v(TAG, "发送被拒绝");
	            break;
	        default:
	        	Log.v(TAG, "发送返回");
	            break;
	    }
	    
	    // Each response finishes the activity after broadcasting, whatever its error code.
	    finish();
		
	}
	
}
