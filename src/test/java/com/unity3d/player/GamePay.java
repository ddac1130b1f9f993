/*
 * Drives one store flow for a user the caller has already logged in, chosen by the open name: a
 * product query, a plain purchase, a purchase behind an age screen, or a purchase sent to the web.
 * open first loads two products into GWSdkPlatform's catalogue. It then sets the
 * UpdateConfigManager switches the flow needs and calls gameAddCash. After that it drives whatever
 * screen follows through ScreenDriver, and prints the callback results and the server's order
 * state to standard out.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.core.GlobalSDKGamePlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.ui.ScreenDriver;
import com.wellevia.stub.SdkServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start's pay: what the game asks of GlobalSDKGamePlatform for a logged-in user, against the
 * store gateway's stand-in (whose catalogue it fills) and the stand-in server.
 */
class GamePay {
    /**
     * These are the names GameStart forwards here; inside open, any other name would fall through
     * to the plain purchase path.
     */
    static final List<String> OPENS = Arrays.asList("products", "pay", "pay-age", "web-pay");

    /**
     * Builds a catalogue entry whose description is made from the title, e.g. "60 gems" gives "60
     * gems for your account".
     */
    static Product product(String id, String title, String price, String currency, String symbolPrice) {
        Product product = new Product();
        product.setProductId(id);
        product.setTitle(title);
        product.setDesc(title + " for your account");
        product.setPrice(price);
        product.setCurrency(currency);
        product.setSymbolPrice(symbolPrice);
        return product;
    }

    static void open(Activity game, SdkServer server, String open) throws IOException {
        // Both flows use this catalogue: the query asks for gem_60 and gem_300, and the purchase
        // buys gem_60.
        GWSdkPlatform.getInstance().setProducts(product("gem_60", "60 gems", "990000", "USD", "$0.99"),
                product("gem_300", "300 gems", "4990000", "USD", "$4.99"));
        if (open.equals("products")) {
            // gem_999 is requested but never loaded above, so the printed list shows what the
            // query does with an id the catalogue lacks.
            ArrayList<String> ids = new ArrayList<>(Arrays.asList("gem_60", "gem_300", "gem_999"));
            System.out.println("game: getProductList " + ids);
            GlobalSDKGamePlatform.getInstance().getProductList(game, ids, new IGlobalSdkAPICallback.IGetProductsCallback() {
                @Override
                public void onQuerySuccess(List<Product> products) {
                    for (Product product : products) {
                        System.out.println("game: product " + product.getProductId() + " \"" + product.getTitle() + "\" "
                                + product.getSymbolPrice() + " (" + product.getPrice() + " " + product.getCurrency() + ")");
                    }
                }

                @Override
                public void onQueryFail() {
                    System.out.println("game: onQueryFail");
                }
            });
            // The query ends here: no order is placed and the server's order state is not printed.
            return;
        }
        if (open.equals("pay-age")) {
            // The switch is set before gameAddCash so the purchase sees it; the age-screen steps
            // below depend on checkPayAge being on.
            UpdateConfigManager.getInstance().set("checkPayAge", "true");
        } else if (open.equals("web-pay")) {
            // A value of "2" sets the web path that the browser check below expects, in place of
            // the in-app purchase.
            UpdateConfigManager.getInstance().set("thirdWebPaySwitch", "2");
        }
        // The callbacks append here instead of printing at once; the wait conditions below poll
        // this list, and its lines are printed after the screen output.
        List<String> heard = new ArrayList<>();
        System.out.println("game: gameAddCash gem_60 for order order-1");
        GlobalSDKGamePlatform.getInstance().gameAddCash(game, "gem_60", "order-1", "role-1", "server-1", "", "",
                new IGlobalSdkAPICallback.IPayCallback() {
                    @Override
                    public void onPaySuccess() {
                        heard.add("game: onPaySuccess");
                    }

                    @Override
                    public void onPayCancel() {
                        heard.add("game: onPayCancel");
                    }

                    @Override
                    public void onPayFail(int code, String message) {
                        heard.add("game: onPayFail " + code + " " + message);
                    }
                });
        // The web purchase stops once the browser has loaded its URL; no callback is awaited, and
        // the order state is not printed.
        if (open.equals("web-pay")) {
            ScreenDriver browser = ScreenDriver.nextScreen(game);
            WebView webView = browser.view("global_base_web_view_web");
            System.out.println("browser " + browser.activity.getClass().getSimpleName() + " loads "
                    + shadowOf(webView).getLastLoadedUrl());
            return;
        }
        if (open.equals("pay-age")) {
            // The age comes from -Dage and is 25 when the property is absent; a non-numeric value
            // makes Integer.parseInt throw NumberFormatException, which ends the run.
            ScreenDriver age = ScreenDriver.payAge(game, Integer.parseInt(System.getProperty("age", "25")));
            System.out.println("age screen " + age.activity.getClass().getSimpleName() + " for the pay");
            // The pay goes on, or the age screen shows the failure dialog.
            ScreenDriver.waitFor(() -> !heard.isEmpty() || ShadowDialog.getLatestDialog().isShowing());
            // An empty list here means the dialog, not a callback, ended the wait.
            if (heard.isEmpty()) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                System.out.println("age screen: " + age.textOf(dialog, "global_alert_title") + ": "
                        + age.textOf(dialog, "global_alert_content"));
            }
        }
        // For "pay" this is the only wait. For "pay-age" it runs only if a callback has already
        // come, so a run that ended on the dialog skips straight to the order state.
        if (!heard.isEmpty() || !open.equals("pay-age")) {
            ScreenDriver.waitFor(() -> !heard.isEmpty());
            heard.forEach(System.out::println);
        }
        // Printed in every purchase flow that reaches this point, including the age-dialog case,
        // and shows how the server left order-1.
        System.out.println("server: order-1 " + server.orderState("order-1"));
    }
}
