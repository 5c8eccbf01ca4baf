/*
 * Drives WXEntryActivity and WXPayEntryActivity with intents built by WeChatHost and checks what
 * each screen passes on. Responses become broadcasts limited to the app's own package, with the
 * action ending in .weixinshare or .weixinpay. Show-message and get-message requests start
 * EntranceActivity instead. Intents without the token or with an altered checksum are ignored.
 * open builds and shows a screen from one intent, and onlyBroadcast takes the single broadcast
 * sent and clears the list so that the next step starts empty.
 */
package com.lordatec.customer.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entry screens, sent what WeChat sends (built as the WeChat host example builds it). */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * kind picks the message kind ("resp", "req" or "pay" here), json is its content, and token
     * says whether the intent carries the token the screens check; org.json accepts the unquoted
     * keys and single quotes used below.
     */
    private Intent fromWeChat(Class<?> screen, String kind, String json, boolean token) throws Exception {
        return WeChatHost.intent(app, screen, WeChatHost.message(kind, new JSONObject(json)), token);
    }

    private Activity open(Class<? extends Activity> screen, String kind, String json) throws Exception {
        // setup() takes the screen through create, start and resume, so the intent is handled as
        // the screen opens.
        return Robolectric.buildActivity(screen, fromWeChat(screen, kind, json, true)).setup().get();
    }

    private Intent onlyBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Each handled message must send exactly one broadcast; clearing the list lets the next
        // step check only its own, and the package pins delivery to this app.
        assertEquals(1, broadcasts.size());
        Intent broadcast = broadcasts.get(0);
        shadowOf(app).clearBroadcastIntents();
        assertEquals(app.getPackageName(), broadcast.getPackage());
        return broadcast;
    }

    @Test
    public void responsesGoOutAsShareBroadcasts() throws Exception {
        String share = app.getPackageName() + ".weixinshare";
        // A type 1 response passes its code and type on, and the screen finishes.
        assertTrue(open(WXEntryActivity.class, "resp", "{type: 1, errCode: 0, code: 'c-1'}").isFinishing());
        Intent login = onlyBroadcast();
        assertEquals(share, login.getAction());
        assertEquals("c-1", login.getStringExtra("code"));
        assertEquals(1, login.getIntExtra("type", 0));

        open(WXEntryActivity.class, "resp", "{type: 19, errCode: 0, extMsg: 'from-mini'}");
        assertEquals("from-mini", onlyBroadcast().getStringExtra("extMsg"));

        // Each field of a type 18 response is copied to its own extra, with templateID renamed
        // templateId.
        open(WXEntryActivity.class, "resp", "{type: 18, templateID: 't', action: 'confirm', openId: 'o', reserved: 'r', scene: 1000}");
        Intent subscribe = onlyBroadcast();
        assertEquals("t|confirm|o|r|1000", subscribe.getStringExtra("templateId") + "|" + subscribe.getStringExtra("action") + "|"
                + subscribe.getStringExtra("openId") + "|" + subscribe.getStringExtra("reserved") + "|" + subscribe.getIntExtra("scene", 0));

        open(WXEntryActivity.class, "resp", "{type: 2, errCode: -2, errStr: 'cancelled'}");
        Intent other = onlyBroadcast();
        // Any other type, here 2, gives exactly errCode, msg and type, with errStr becoming msg;
        // TreeSet sorts the keys so Bundle order does not matter.
        assertEquals("[errCode, msg, type]", new TreeSet<>(other.getExtras().keySet()).toString());
        assertEquals(-2, other.getIntExtra("errCode", 0));
        assertEquals("cancelled", other.getStringExtra("msg"));
    }

    @Test
    public void paymentResultGoesOutAsPayBroadcast() throws Exception {
        assertTrue(open(WXPayEntryActivity.class, "pay", "{errCode: -1}").isFinishing());
        Intent pay = onlyBroadcast();
        assertEquals(app.getPackageName() + ".weixinpay", pay.getAction());
        assertEquals(-1, pay.getIntExtra("errCode", 0));
    }

    @Test
    public void showMessageHandsTheExtInfoToTheAppAndOpensIt() throws Exception {
        final List<String> received = new ArrayList<>();
        // The static callback is replaced by one that records each success payload.
        UzWx.miniToApp = new UZModuleContext(new JSONObject()) {
            @Override
            public void success(JSONObject ret, boolean deleteFunction) {
                received.add(ret.toString());
            }
        };
        // A type 4 request wraps extInfo as app_params and gives it both to the callback and, as
        // wx_arguments, to a new-task, single-top start of EntranceActivity.
        assertTrue(open(WXEntryActivity.class, "req", "{type: 4, extInfo: 'page=7'}").isFinishing());
        assertEquals("[{\"app_params\":\"page=7\"}]", received.toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        assertEquals("{\"app_params\":\"page=7\"}", started.getStringExtra("wx_arguments"));
    }

    @Test
    public void getMessageOpensTheAppWithTheLaunchExtras() throws Exception {
        // A type 3 request starts EntranceActivity with the command type and the app package as
        // extras.
        assertTrue(open(WXEntryActivity.class, "req", "{type: 3}").isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("_wxapi_command_type", 0));
        assertEquals(app.getPackageName(), started.getStringExtra("_mmessage_appPackage"));
    }

    @Test
    public void onlyWeChatsIntentsAreHandledAlsoWhenTheScreenIsOpen() throws Exception {
        // The screen is opened with a token-less intent and then sent one whose computed checksum
        // is overwritten; neither may finish it, broadcast or start anything.
        Intent noToken = fromWeChat(WXEntryActivity.class, "resp", "{type: 1, code: 'forged'}", false);
        ActivityController<WXEntryActivity> screen = Robolectric.buildActivity(WXEntryActivity.class, noToken).setup();
        Intent badChecksum = fromWeChat(WXEntryActivity.class, "resp", "{type: 1, code: 'forged'}", true);
        badChecksum.putExtra("_mmessage_checksum", new byte[16]);
        screen.newIntent(badChecksum);
        assertFalse(screen.get().isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A genuine intent sent to the same open screen is still handled, so rejecting earlier
        // intents does not disable it.
        screen.newIntent(fromWeChat(WXEntryActivity.class, "resp", "{type: 1, code: 'real'}", true));
        assertEquals("real", onlyBroadcast().getStringExtra("code"));
        assertTrue(screen.get().isFinishing());
    }
}
