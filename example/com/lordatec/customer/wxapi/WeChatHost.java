// Start of the WeChat entry screens (not a test): plays WeChat under Robolectric. For each line of
// the script named by -Dscript it sends a screen the intent WeChat would send, made with the
// WeChat OpenSDK's own classes, then prints the broadcast that came out, the activity started and
// whether the screen finished. A screen still open gets the next intent through onNewIntent.
//   resp {json}        to WXEntryActivity: type 1 (code), 19 (extMsg), 18 (templateID, action,
//                      openId, reserved, scene) or any other type; errCode, errStr
//   pay {json}         to WXPayEntryActivity: errCode
//   req {json}         to WXEntryActivity: type 4 (extInfo) or 3
//   plain <line>       the same intent, sent by some other app: without WeChat's token
// Run: mvn -q test -Dtest=WeChatHost -Dscript=example/wechat.calls
package com.lordatec.customer.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evvilio.rtc.apicloud.video.ApiCloudHost;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatHost {
    /**
     * One controller per screen class, reused while that screen has not finished.
     */
    private final Map<Class<?>, ActivityController<? extends Activity>> open = new HashMap<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The APICloud WeChat module waits for what a mini program hands the app.
        UzWx.miniToApp = new UZModuleContext(new JSONObject()) {
            @Override
            public void success(JSONObject ret, boolean deleteFunction) {
                System.out.println("miniToApp <- " + ret);
            }
        };
        for (String[] line : ApiCloudHost.script()) {
            System.out.println("> " + line[0]);
            // A "plain" line holds the real line in its argument; every other line is read whole.
            boolean fromWeChat = !line[1].equals("plain");
            // For example, "plain pay {"errCode":0}" gives {"pay", "{"errCode":0}"}; a line with
            // no JSON throws.
            String[] parts = (fromWeChat ? line[0] : line[2]).split(" ", 2);
            JSONObject json = new JSONObject(parts[1]);
            // Only "pay" goes to WXPayEntryActivity; every other kind goes to WXEntryActivity.
            Class<? extends Activity> screen = parts[0].equals("pay") ? WXPayEntryActivity.class : WXEntryActivity.class;
            deliver(screen, intent(app, screen, message(parts[0], json), fromWeChat));
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                System.out.println("broadcast " + broadcast.getAction() + " to " + broadcast.getPackage()
                        + " " + extras(broadcast.getExtras()));
            }
            // Cleared so that each line prints only the broadcasts it caused.
            shadowOf(app).clearBroadcastIntents();
            // Drains every activity started by this line, not just the first.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("started " + started.getComponent().getClassName() + " flags=0x"
                        + Integer.toHexString(started.getFlags()) + " " + extras(started.getExtras()));
            }
            System.out.println(screen.getSimpleName() + (open.get(screen).get().isFinishing() ? " finished" : " still open"));
        }
    }

    /** The message as WeChat packs it with the SDK's own toBundle. */
    static Bundle message(String kind, JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        int type = json.optInt("type");
        // A req of type 4 carries extInfo; any other req type becomes a bare GetMessageFromWX.
        if (kind.equals("req") && type == 4) {
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            req.message = new WXMediaMessage(new WXAppExtendObject(json.optString("extInfo"), (String) null));
            req.toBundle(bundle);
        } else if (kind.equals("req")) {
            new GetMessageFromWX.Req().toBundle(bundle);
        } else if (type == 18) {
            // WeChat hands a subscribe-message result on as a show-message request.
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            req.message = new WXMediaMessage();
            req.message.messageExt = new Uri.Builder().scheme("weixin").authority("subscribemessage")
                    .appendQueryParameter("wx_internal_resptype", "subscribemessage")
                    .appendQueryParameter("ret", json.optString("errCode", "0"))
                    .appendQueryParameter("openid", json.optString("openId"))
                    .appendQueryParameter("template_id", json.optString("templateID"))
                    .appendQueryParameter("scene", json.optString("scene", "0"))
                    .appendQueryParameter("action", json.optString("action"))
                    .appendQueryParameter("reserved", json.optString("reserved")).build().toString();
            req.toBundle(bundle);
        } else {
            // pay always gives PayResp, whatever its type; 1 gives SendAuth, 19 gives
            // WXLaunchMiniProgram, and anything else gives SendMessageToWX.
            BaseResp resp = kind.equals("pay") ? new PayResp() : type == 1 ? new SendAuth.Resp()
                    : type == 19 ? new WXLaunchMiniProgram.Resp() : new SendMessageToWX.Resp();
            for (String key : iterable(json.keys())) {
                if (!key.equals("type")) {
                    // Every key except type must be a public field of that response class, or
                    // getField throws; int fields are read as ints, all others as strings.
                    Field field = resp.getClass().getField(key);
                    field.set(resp, field.getType() == int.class ? json.getInt(key) : json.getString(key));
                }
            }
            resp.toBundle(bundle);
            // For pay the command type is PayResp's own, and the JSON type is ignored; otherwise
            // it is the JSON type, 0 if missing.
            bundle.putInt("_wxapi_command_type", kind.equals("pay") ? resp.getType() : type);
        }
        return bundle;
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> iterator) {
        // The iterable can be iterated only once, because it hands out the same iterator each
        // time.
        return () -> iterator;
    }

    /** Sent the way WeChat sends to an app: headers and checksum by the SDK, and WeChat's token. */
    static Intent intent(Application app, Class<?> screen, Bundle message, boolean fromWeChat) {
        if (fromWeChat) {
            // Without this token the intent stands for one sent by some other app.
            message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = screen.getName();
        args.content = "weixin://sendresp";
        args.bundle = message;
        // Started directly: through a PendingIntent, Robolectric would merge each message into the last.
        args.launchMode = 0;
        MMessageActV2.send(app, args);
        // Returns the intent that send started; deliver then brings it to the screen.
        return shadowOf(app).getNextStartedActivity();
    }

    private void deliver(Class<? extends Activity> screen, Intent intent) {
        ActivityController<? extends Activity> controller = open.get(screen);
        // A screen that is finishing is replaced by a fresh one instead of getting onNewIntent.
        if (controller != null && !controller.get().isFinishing()) {
            controller.newIntent(intent);
        } else {
            open.put(screen, Robolectric.buildActivity(screen, intent).setup());
        }
    }

    private static String extras(Bundle extras) {
        StringBuilder shown = new StringBuilder("{");
        // Keys are sorted so the output stays the same from run to run; null extras print as {}.
        for (String key : new TreeSet<>(extras == null ? new TreeSet<String>() : extras.keySet())) {
            Object value = extras.get(key);
            shown.append(shown.length() > 1 ? ", " : "").append(key).append('=')
                    .append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
        }
        return shown.append('}').toString();
    }
}
