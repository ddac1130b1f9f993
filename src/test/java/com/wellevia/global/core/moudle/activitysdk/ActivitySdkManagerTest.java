package com.wellevia.global.core.moudle.activitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.P5XUnityPlayerActivity;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.CodingUtils;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.FragmentAccountBind;
import com.wellevia.global.core.ui.FragmentUserCenter;
import com.wellevia.global.core.ui.ScreenDriver;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.core.web.ActivityPage;
import com.wellevia.global.core.web.ActivitySDK;
import com.wellevia.stub.AIHelpDesk;
import com.wellevia.stub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitySdkManagerTest {
    private SdkServer server;
    private Activity game;
    private final List<String> gameHeard = new ArrayList<>();

    @Before
    public void setUp() {
        server = ScreenDriver.startServer();
        SdkManager.getInstance().setUserInfo(null);
        game = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        // Logout reasons are recorded; the switchAccount test expects "logout ui_switch".
        InternalCache.getInstance().setLogoutCallback(reason -> gameHeard.add("logout " + reason));
        // Failures, actions the SDK doesn't handle itself, and page closing all reach the game
        // through this callback.
        SdkManager.getInstance().setActivityDetailCallback(new IGlobalSdkAPICallback.IGetActivityDetailCallback() {
            public void onFail(int code, String message) {
                gameHeard.add("fail " + code);
            }

            public void onJsAction(String content) {
                gameHeard.add("action " + content);
            }

            public void onWebClose() {
                gameHeard.add("close");
            }
        });
    }

    @After
    public void tearDown() {
        // Releases the shared SDK so a page from one test isn't still showing in the next.
        ActivitySdkManager.releaseActivitySdk();
        SdkManager.getInstance().setActivityDetailCallback(null);
        InternalCache.getInstance().setLogoutCallback(null);
        server.stop();
    }

    private ActivityPage open() {
        String url = UpdateConfigManager.getInstance().getServerUrl() + "activity/page?id=spring&openType=banner";
        // The URL is passed encoded with CodingUtils, and the page must hold it decoded, as the
        // assert on page.url() checks.
        ActivitySdkManager.openActivity(game, null, CodingUtils.encode(url), true);
        ActivityPage page = ActivityPage.shown(game);
        assertEquals(url, page.url());
        return page;
    }

    private static JSONObject reply(String json) throws Exception {
        return new JSONObject(json);
    }

    @Test
    public void activityPageAnswersActionsAndItsClosingReachesTheGame() throws Exception {
        ScreenDriver.phoneLogin(server, "5553000");
        assertTrue(ActivitySdkManager.isActivitySdkAvailable());
        ActivityPage page = open();
        // getUserMes answers code 0, with the logged-in uid and app id 1001 in data.
        JSONObject user = reply(page.send("{\"funcname\":\"getUserMes\"}"));
        assertEquals(0, user.getInt("code"));
        assertEquals(ScreenDriver.loggedInUid(), user.getJSONObject("data").getString("uid"));
        assertEquals("1001", user.getJSONObject("data").getString("appId"));

        // The close URL tells the game, then clears the detail callback and removes the page.
        page.call("activitysdk://close");
        assertEquals(List.of("close"), gameHeard);
        assertNull(SdkManager.getInstance().getActivityDetailCallback());
        assertNull(ActivityPage.shown(game));

        String next = UpdateConfigManager.getInstance().getServerUrl() + "activity/page?id=summer&openType=push";
        // After that close, openUrlByReflection still opens a page, with the URL passed unencoded.
        ActivitySdkManager.openUrlByReflection(game, next);
        assertEquals(next, ActivityPage.shown(game).url());
    }

    @Test
    public void surveyFinishesAndClosesForItsCallback() {
        List<String> heard = new ArrayList<>();
        String url = UpdateConfigManager.getInstance().getServerUrl() + "activity/survey";
        // The survey's own callback is separate from the game's detail callback, so gameHeard
        // stays empty.
        ActivitySdkManager.showSurvey(game, url, new IGlobalSdkAPICallback.ISurveyCallback() {
            public void onWebClose() {
                heard.add("close");
            }

            public void onFinish(String finished, String status) {
                heard.add("finish " + status);
            }
        });
        ActivityPage page = ActivityPage.shown(game);
        // The page-finished hook is run by hand before the survey action is sent.
        shadowOf(page.web).getWebViewClient().onPageFinished(page.web, url);
        page.call("activitysdk://surveyFinish?status=submitted");
        // closeActivitySdk reports the close; idle runs pending work so both callbacks land,
        // finish before close.
        ActivitySdkManager.closeActivitySdk();
        ScreenDriver.idle();
        assertEquals(List.of("finish submitted", "close"), heard);
        assertEquals(List.of(), gameHeard);
    }

    @Test
    public void activityDataComesSignedFromTheServer() throws Exception {
        // A one-element array lets the anonymous listener store the answer.
        String[] answer = {null};
        open();
        // Fetches the activity list from the server; the answer arrives later, hence waitFor, and
        // its second activity must point at the survey page.
        ActivitySDK.getInstance().getActivityData(game, UpdateConfigManager.getInstance().getServerUrl() + "activity/list",
                "1001", new HashMap<>(), true, true, new ActivitySDK.OnActivityDataListener() {
                    public void onSuccess(String data) {
                        answer[0] = data;
                    }

                    public void onFail(int code, String message) {
                        answer[0] = "fail " + code;
                    }
                });
        ScreenDriver.waitFor(() -> answer[0] != null);
        assertTrue(answer[0], new JSONObject(answer[0]).getJSONArray("activities").getJSONObject(1)
                .getString("url").endsWith("/activity/survey"));
    }

    @Test
    public void malformedActionsAreAnsweredWithErrors() throws Exception {
        ActivityPage page = open();
        // Messages are compared as the SDK's exact text. Empty input, missing data, an empty
        // products array and an empty info object all get the same parameter error, while
        // unparsable JSON gets its own message.
        String wrong = "参数错误";
        assertEquals(wrong, reply(page.send("")).getString("message"));
        assertEquals("json解析失败", reply(page.send("{not json")).getString("message"));
        assertEquals(wrong, reply(page.send("{\"funcname\":\"shareMessage\"}")).getString("message"));
        assertEquals(wrong, reply(page.send("{\"funcname\":\"getProductList\",\"data\":{\"products\":[]}}")).getString("message"));
        assertEquals(wrong, reply(page.send("{\"funcname\":\"sdkTrackEvent\",\"data\":{\"info\":{}}}")).getString("message"));
        // shareMessage with a messageType but nothing to share fails with code -1.
        assertEquals(-1, reply(page.send("{\"funcname\":\"shareMessage\",\"data\":{\"messageType\":1}}")).getInt("code"));
        assertEquals(-1, reply(page.send("{\"funcname\":\"shareMessage\",\"data\":{\"messageType\":0}}")).getInt("code"));
        // wechatPay is answered with the global_share_no_wx_hint string as its message.
        JSONObject wechat = reply(page.send("{\"funcname\":\"wechatPay\",\"data\":{\"prepayId\":\"p1\"}}"));
        assertEquals(ResourceUtils.getString(game, "global_share_no_wx_hint"), wechat.getString("message"));

        // An unknown funcname gets no reply; the whole JSON goes to the game's onJsAction instead.
        String custom = "{\"funcname\":\"custom\",\"type\":\"openMap\"}";
        assertNull(page.send(custom));
        assertEquals(List.of("action " + custom), gameHeard);
    }

    @Test
    public void actionsReachWhatDoesTheirWork() throws Exception {
        ActivityPage page = open();
        // platformType 2 shares the web page URL as text through a chooser; the URL sits in the
        // chooser's wrapped intent.
        assertEquals(0, reply(page.send("{\"funcname\":\"shareMessage\",\"data\":{\"platformType\":2,\"webPageURL\":\"https://x\"}}")).getInt("code"));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals("https://x", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        String image = UpdateConfigManager.getInstance().getServerUrl() + "page/picture";
        // An image share passes a content URI from the package's globalSDK file provider as the
        // stream.
        assertEquals(0, reply(page.send("{\"funcname\":\"shareMessage\",\"data\":{\"messageType\":1,\"imageURL\":\"" + image + "\"}}")).getInt("code"));
        Uri shared = shadowOf(game).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(game.getPackageName() + ".globalSDK.fileProvider", shared.getAuthority());

        assertEquals(0, reply(page.send("{\"funcname\":\"openAIHelpFAQS\",\"data\":{\"roleId\":\"r1\",\"roleName\":\"Joker\",\"serverId\":\"s1\"}}")).getInt("code"));
        // The FAQ opens with the role fields from data; only the newest AIHelpDesk entry is
        // checked.
        assertTrue(AIHelpDesk.opened().get(AIHelpDesk.opened().size() - 1).startsWith("faqs {roleId=r1, roleName=Joker"));
        assertEquals(0, reply(page.send("{\"funcname\":\"trackEventAD\",\"data\":{\"eventName\":\"level\",\"info\":{\"n\":\"3\"}}}")).getInt("code"));
        assertEquals(0, reply(page.send("{\"funcname\":\"openWebURL\",\"data\":{\"url\":\"https://y\"}}")).getInt("code"));
        assertEquals(WebViewProxyActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // getThirdLoginConfig returns its data object unchanged as the reply.
        assertEquals("{\"code\":0,\"message\":\"ok\",\"data\":{\"k\":\"v\"}}",
                page.send("{\"funcname\":\"getThirdLoginConfig\",\"data\":{\"code\":0,\"message\":\"ok\",\"data\":{\"k\":\"v\"}}}"));
    }

    @Test
    public void accountActionsOpenTheUserCenterBindAndSwitch() throws Exception {
        ScreenDriver.phoneLogin(server, "5553001");
        ActivityPage page = open();
        // openAccountCenter starts an activity whose extra_fragment_class names the user center
        // fragment.
        assertEquals(0, reply(page.send("{\"funcname\":\"openAccountCenter\"}")).getInt("code"));
        Intent center = shadowOf(game).getNextStartedActivity();
        assertEquals(FragmentUserCenter.class.getName(), center.getStringExtra("extra_fragment_class"));

        // bindAccount replies later: the bind screen opens, and after a phone bind the page's last
        // message carries code 0 inside data.
        assertNull(page.send("{\"funcname\":\"bindAccount\"}"));
        assertEquals(FragmentAccountBind.class.getName(), shadowOf(game).getNextStartedActivity().getStringExtra("extra_fragment_class"));
        ScreenDriver.phoneBind(server, "5553002");
        assertEquals(0, page.lastMessage().getJSONObject("data").getInt("code"));

        // switchAccount logs the user out with reason ui_switch and then closes the page, which
        // the game hears as close.
        assertNull(page.send("{\"funcname\":\"switchAccount\"}"));
        assertNull(SdkManager.getInstance().getUserInfo());
        assertEquals(List.of("logout ui_switch", "close"), gameHeard);
        assertNull(ActivityPage.shown(game));
    }

    @Test
    public void payActionsReachThePayFlow() throws Exception {
        ScreenDriver.phoneLogin(server, "5553003");
        Product gem = new Product();
        gem.setProductId("gem_60");
        gem.setSymbolPrice("$0.99");
        GWSdkPlatform.getInstance().setProducts(gem);
        ActivityPage page = open();
        // The product list comes from GWSdkPlatform's products, so the reply carries the symbol
        // price set here.
        JSONObject products = reply(page.send("{\"funcname\":\"getProductList\",\"data\":{\"products\":[\"gem_60\"]}}"));
        assertEquals("$0.99", products.getJSONArray("data").getJSONObject(0).getString("symbolPrice"));
        GWSdkPlatform.getInstance().setNextPayPaid();
        // gameAddCash from the page answers code 0, with the purchase made paid beforehand.
        assertEquals(0, reply(page.send("{\"funcname\":\"gameAddCash\",\"data\":{\"productId\":\"gem_60\",\"orderId\":\"o7\"}}")).getInt("code"));
    }
}
