/*
 * Drives GlobalSDKGamePlatform's gameAddCash and getProductList from a plain activity, and checks
 * what reaches the game's pay callback, the order state on SdkServer, and the screens and dialogs
 * that open. setUp starts the server, clears the logged-in user and country, and gives
 * GWSdkPlatform one product, gem_60; most tests then log in by phone before paying. Each callback
 * answer is appended to heard, and heardLast waits for a given count, so answers are checked in
 * the order they arrive. Config keys changed through setting are restored in tearDown.
 */
package com.wellevia.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.ActivityPrivacyPolicy;
import com.wellevia.global.core.ui.ScreenDriver;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.core.ui.view.AgeSeekBarView;
import com.wellevia.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's purchase and product list through GlobalSDKGamePlatform, against the stores'
 * stand-ins and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSDKGamePlatformTest {
    private SdkServer server;
    private Activity game;
    /**
     * Original values of the update config keys a test changed; putIfAbsent keeps the first
     * original even when a key is set twice, and tearDown writes these back.
     */
    private final Map<String, String> settings = new HashMap<>();
    /** What the game heard from its pay callbacks. */
    private final List<String> heard = new ArrayList<>();

    /**
     * Records each pay outcome as a short string, keeping only the code for failures, so tests
     * compare against "fail " plus an ErrorCode's code.
     */
    private final IGlobalSdkAPICallback.IPayCallback payCallback = new IGlobalSdkAPICallback.IPayCallback() {
        @Override
        public void onPaySuccess() {
            heard.add("success");
        }

        @Override
        public void onPayCancel() {
            heard.add("cancel");
        }

        @Override
        public void onPayFail(int code, String message) {
            heard.add("fail " + code);
        }
    };

    @Before
    public void setUp() {
        server = ScreenDriver.startServer();
        // User and country live in the shared SdkManager singleton, so they are cleared to keep
        // one test's login from leaking into the next.
        SdkManager.getInstance().setUserInfo(null);
        SdkManager.getInstance().setCountryAbbr(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Product gems = new Product();
        gems.setProductId("gem_60");
        gems.setTitle("60 gems");
        // The price is in millionths of the currency unit: 990000 is 0.99, matching the symbol
        // price.
        gems.setPrice("990000");
        gems.setCurrency("USD");
        gems.setSymbolPrice("$0.99");
        // gem_60 is the only product GWSdkPlatform knows here; gem_999 is missing, which
        // productTheStoreDoesNotSellFails relies on.
        GWSdkPlatform.getInstance().setProducts(gems);
    }

    @After
    public void tearDown() {
        server.stop();
        // Sets every saved original back, so config changes don't carry over into later tests.
        settings.forEach((key, value) -> UpdateConfigManager.getInstance().set(key, value));
    }

    private void setting(String key, String value) {
        // A key that was unset is saved as the empty string, so tearDown sets it to empty rather
        // than removing it.
        settings.putIfAbsent(key, UpdateConfigManager.getInstance().get(key, ""));
        UpdateConfigManager.getInstance().set(key, value);
    }

    private void pay(String productId, String gameOrderId) {
        // The role and server ids never change; the purchase record checked in the log expects
        // role-1 and server-1.
        GlobalSDKGamePlatform.getInstance().gameAddCash(game, productId, gameOrderId, "role-1", "server-1", "", "", payCallback);
    }

    /** Waits until the game has heard this many answers and gives the last. */
    private String heardLast(int count) {
        // waitFor returns once the count is reached, and the equality check then catches any extra
        // answer that arrived with it. The count is 1-based, so a count of 2 returns heard index
        // 1.
        ScreenDriver.waitFor(() -> heard.size() >= count);
        assertEquals(count, heard.size());
        return heard.get(count - 1);
    }

    private List<Product> productList(String... ids) {
        List<Product> found = new ArrayList<>();
        // found is returned without waiting, so the asserts that follow rely on the success
        // callback having run before getProductList returns.
        GlobalSDKGamePlatform.getInstance().getProductList(game, new ArrayList<>(Arrays.asList(ids)),
                new IGlobalSdkAPICallback.IGetProductsCallback() {
                    @Override
                    public void onQuerySuccess(List<Product> products) {
                        found.addAll(products);
                    }

                    @Override
                    public void onQueryFail() {
                        // A failed query lands in heard rather than in found, so the caller sees
                        // an empty list.
                        heard.add("query fail");
                    }
                });
        return found;
    }

    @Test
    public void productListHasTheStoresProducts() {
        ScreenDriver.phoneLogin(server, "5552000");
        // gem_999 is unknown to the store, so only one product comes back.
        List<Product> products = productList("gem_60", "gem_999");
        assertEquals(1, products.size());
        assertEquals("gem_60", products.get(0).getProductId());
        assertEquals("$0.99", products.get(0).getSymbolPrice());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndAPaidOneConfirmedOnTheServer() {
        ScreenDriver.phoneLogin(server, "5552001");
        // Without setNextPayPaid the store purchase is not paid. The game hears cancel, while the
        // order the server created stays at "store created".
        pay("gem_60", "order-1");
        assertEquals("cancel", heardLast(1));
        assertEquals("store created", server.orderState("order-1"));

        // Only the next purchase is paid. The server moves order-2 to "store confirmed" some time
        // later, which is why waitFor is used.
        GWSdkPlatform.getInstance().setNextPayPaid();
        pay("gem_60", "order-2");
        assertEquals("success", heardLast(2));
        ScreenDriver.waitFor(() -> "store confirmed".equals(server.orderState("order-2")));
        // The confirmed purchase reaches the record managers (the user's first, so also as such).
        ScreenDriver.waitFor(() -> ShadowLog.getLogsForTag("GlobalSDK").stream().anyMatch(log -> log.msg.equals(
                "record firstPurchaseProduct " + SdkManager.getInstance().getUid() + " role-1 server-1 gem_60 USD")));
    }

    @Test
    public void ageScreenBeforeThePayResumesIt() throws IOException {
        // checkPayAge opens the age screen before the store purchase. payAge enters 25, which
        // passes, and the pay then goes on to success.
        setting("checkPayAge", "true");
        ScreenDriver.phoneLogin(server, "5552002");
        GWSdkPlatform.getInstance().setNextPayPaid();
        pay("gem_60", "order-3");
        ScreenDriver age = ScreenDriver.payAge(game, 25);
        assertTrue(age.activity instanceof ActivityPrivacyPolicy);
        assertEquals("success", heardLast(1));
        assertTrue(age.activity.isFinishing());
        ScreenDriver.waitFor(() -> "store confirmed".equals(server.orderState("order-3")));
    }

    @Test
    public void failedAgeCheckRetriesWithAgeRangesAndClosingCancelsThePay() throws IOException {
        setting("checkPayAge", "true");
        ScreenDriver.phoneLogin(server, "5552003");
        pay("gem_60", "order-4");
        // Age 12 fails. Once the "Verification failed" dialog is dismissed, the screen swaps the
        // seek bar for age ranges, confirm is disabled, no limit card shows, and the game hears
        // nothing yet.
        ScreenDriver age = ScreenDriver.payAge(game, 12);
        ScreenDriver.waitFor(() -> "Verification failed".equals(age.textOf(ShadowDialog.getLatestDialog(), "global_alert_title")));
        ScreenDriver.tapDialog("global_alert_positive");
        assertEquals(View.VISIBLE, age.view("global_age_scope").getVisibility());
        assertEquals(View.GONE, age.view("global_age_seekbar").getVisibility());
        assertFalse(age.view("btn_confirm").isEnabled());
        assertEquals(View.GONE, age.view("layout_pay_limit_card").getVisibility());
        assertTrue(heard.isEmpty());

        // Closing the age screen is what cancels the pay and finishes the screen.
        age.tap("global_nav_title_agreement_close");
        assertEquals("cancel", heardLast(1));
        assertTrue(age.activity.isFinishing());

        // A user whose age country is Japan fails the verification the pay asks for: the age
        // screen of the retry shows the pay's limit card.
        ScreenDriver agreement = ScreenDriver.phoneLoginScreen(server, "5552011").nextAgreement();
        // The agreement flow stores Japan and the 13 to 17 range for this new user, which the
        // later pay then asks to verify.
        agreement.pickCountry("Japan").tap("img_age_show_more");
        ScreenDriver.pickFromList("13 to 17");
        agreement.tap("btn_confirm");
        ScreenDriver.tapDialog("global_alert_positive");
        agreement.acceptTerms();
        pay("gem_60", "order-18");
        ScreenDriver.waitFor(() -> "Verify your age".equals(age.textOf(ShadowDialog.getLatestDialog(), "global_alert_title")));
        ScreenDriver.tapDialog("global_alert_positive");
        // The verify dialog leads to a page. Following its redirect brings back a failed
        // verification, and the retry's age screen then shows the limit card.
        ScreenDriver.nextScreen(game).followPageRedirect();
        ScreenDriver.waitFor(() -> "Verification failed".equals(age.textOf(ShadowDialog.getLatestDialog(), "global_alert_title")));
        ScreenDriver.tapDialog("global_alert_positive");
        assertEquals(View.VISIBLE, ScreenDriver.nextScreen(game).view("layout_pay_limit_card").getVisibility());
    }

    @Test
    public void closedVerificationCancelsAndTheNextPayVerifiesTheAgeGiven() throws IOException {
        setting("checkPayAge", "true");
        ScreenDriver.phoneLogin(server, "5552004");
        pay("gem_60", "order-5");
        ScreenDriver age = ScreenDriver.nextScreen(game);
        // Age 30 is entered on the seek bar and confirmed, which opens a browser page; closing
        // that page cancels the pay before the age is verified.
        age.<AgeSeekBarView>view("global_age_seekbar").setCurrentValue(30);
        age.tap("btn_confirm");
        ScreenDriver.tapDialog("global_alert_positive");
        ScreenDriver page = age.nextBrowser();
        page.tap("global_img_close");
        assertEquals("cancel", heardLast(1));

        // The server holds the age now but has not verified it: the pay asks to verify it.
        GWSdkPlatform.getInstance().setNextPayPaid();
        pay("gem_60", "order-6");
        ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "Verify your age".equals(age.textOf(ShadowDialog.getLatestDialog(), "global_alert_title")));
        ScreenDriver.tapDialog("global_alert_positive");
        // Following the page's redirect completes the verification, and the purchase, already made
        // paid, then succeeds.
        ScreenDriver.nextScreen(game).followPageRedirect();
        assertEquals("success", heardLast(2));
    }

    @Test
    public void webPayOpensThePayPageForTheOrder() {
        // With thirdWebPaySwitch at 2 the pay goes straight to the web pay page instead of the
        // store.
        setting("thirdWebPaySwitch", "2");
        ScreenDriver.phoneLogin(server, "5552005");
        // The role's "&", " " and "#" stay inside its value.
        GlobalSDKGamePlatform.getInstance().gameAddCash(game, "gem_60", "order-7", "role 1&2#3", "server-1", "", "", payCallback);
        ScreenDriver browser = ScreenDriver.nextScreen(game);
        assertTrue(browser.activity instanceof WebViewProxyActivity);
        String url = shadowOf(browser.<WebView>view("global_base_web_view_web")).getLastLoadedUrl();
        // The URL starts with the server URL, then appid, uid, serverid, the URL-encoded roleid
        // (space as %20, & as %26, # as %23), appOrderId and productid, in that order. Only this
        // prefix is checked, so the parameters after productid may come in any order.
        assertTrue(url, url.startsWith(UpdateConfigManager.getInstance().getServerUrl() + "page/webpay?appid=1001&uid="
                + SdkManager.getInstance().getUid() + "&serverid=server-1&roleid=role%201%262%233&appOrderId=order-7&productid=gem_60&"));
        // channelGroup US and the user's token are followed directly by one another later in the
        // query.
        assertTrue(url, url.contains("&channelGroup=US&token=" + SdkManager.getInstance().getUserInfo().getToken()));
        // Closing the page ends the pay without a word to the game.
        browser.tap("global_img_close");
        assertTrue(heard.isEmpty());
    }

    @Test
    public void userChoosesWhereToPayOrClosesTheChoice() {
        // With thirdWebPaySwitch at 1 the user picks store or web on an ActivityPhone screen, and
        // each choice here gets its own pay.
        setting("thirdWebPaySwitch", "1");
        ScreenDriver.phoneLogin(server, "5552006");
        pay("gem_60", "order-8");
        ScreenDriver choice = ScreenDriver.nextScreen(game);
        assertTrue(choice.activity instanceof ActivityPhone);
        // Picking the store leads to the unpaid store purchase: the game hears cancel, and the
        // server order sits at "store created".
        choice.tap("global_pmt_select_store");
        assertEquals("cancel", heardLast(1));
        assertEquals("store created", server.orderState("order-8"));

        pay("gem_60", "order-9");
        ScreenDriver.nextScreen(game).tap("global_pmt_select_web");
        // Picking web opens the web pay page and sends no answer, so the next answer counted is
        // the second.
        assertTrue(ScreenDriver.nextScreen(game).activity instanceof WebViewProxyActivity);

        pay("gem_60", "order-10");
        ScreenDriver.nextScreen(game).tap("global_pmt_select_close");
        assertEquals("cancel", heardLast(2));
    }

    @Test
    public void samsungChannelListsPaysAndConfirms() {
        // samsungPay routes both listing and paying through IapHelper instead of GWSdkPlatform.
        setting("samsungPay", "true");
        // IapHelper prices gem_60 at 2.01 USD, unlike GWSdkPlatform's 0.99, so the listed price
        // shows which store answered.
        IapHelper.setProducts(new ProductVo("gem_60", "60 gems", "60 gems for your account", 2.01, "USD", "$2.01"));
        ScreenDriver.phoneLogin(server, "5552007");
        List<Product> products = productList("gem_60");
        assertEquals(1, products.size());
        // In millionths of a dollar: 2.01 is 2010000 (not 2009999).
        assertEquals("2010000", products.get(0).getPrice());

        IapHelper.setNextPaymentPaid();
        pay("gem_60", "order-11");
        assertEquals("success", heardLast(1));
        // This order ends at "samsung confirmed" rather than "store confirmed".
        ScreenDriver.waitFor(() -> "samsung confirmed".equals(server.orderState("order-11")));
    }

    @Test
    public void productTheStoreDoesNotSellFails() {
        ScreenDriver.phoneLogin(server, "5552008");
        // gem_999 isn't sold, so the pay fails with PAY_QUERY_PRODUCT_EMPTY and no order is ever
        // created on the server.
        pay("gem_999", "order-12");
        assertEquals("fail " + ErrorCode.SdkError.PAY_QUERY_PRODUCT_EMPTY.code, heardLast(1));
        assertEquals(null, server.orderState("order-12"));
    }

    @Test
    public void storeQueryAndPayFailuresShowADialogThenFail() {
        ScreenDriver.phoneLogin(server, "5552009");
        // A failed store query first shows a dialog; the game hears the failure only after the
        // dialog's positive button is tapped.
        GWSdkPlatform.getInstance().setNextQueryFails();
        pay("gem_60", "order-13");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(heard.isEmpty());
        ScreenDriver.tapDialog("global_alert_positive");
        assertEquals("fail " + ErrorCode.SdkError.PAY_QUERY_PRODUCT_FAILED.code, heardLast(1));

        // A failed purchase also waits on a dialog: heard holds only the earlier answer until the
        // dialog is tapped.
        GWSdkPlatform.getInstance().setNextPayFails();
        pay("gem_60", "order-14");
        ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, heard.size());
        ScreenDriver.tapDialog("global_alert_positive");
        assertEquals("fail " + ErrorCode.SdkError.PAY_CHANNEL_PURCHASE_FAILED.code, heardLast(2));
    }

    @Test
    public void orderRefusedOrUnreachableFails() {
        // Nobody logged in: the server refuses the order.
        pay("gem_60", "order-15");
        assertEquals("fail " + ErrorCode.SdkError.PAY_CREATE_ORDER_SERVER_FAILED.code, heardLast(1));

        ScreenDriver.phoneLogin(server, "5552010");
        // With the server stopped the order request can't connect. The failure carries the network
        // code, and a toast shows the global_lib_warm_prompt_hint text.
        server.stop();
        pay("gem_60", "order-16");
        assertEquals("fail " + ErrorCode.SdkError.PAY_CREATE_ORDER_NETWORK_FAILED.code, heardLast(2));
        assertEquals(ResourceUtils.getString(game, "global_lib_warm_prompt_hint"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contextThatIsNoActivityIsRefused() {
        // The application context is not an Activity, so the pay is refused at once with
        // COMMON_CONTEXT_INVALID.
        GlobalSDKGamePlatform.getInstance().gameAddCash(RuntimeEnvironment.getApplication(), "gem_60", "order-17",
                "role-1", "server-1", "", "", payCallback);
        assertEquals("fail " + ErrorCode.SdkError.COMMON_CONTEXT_INVALID.code, heardLast(1));
    }
}
