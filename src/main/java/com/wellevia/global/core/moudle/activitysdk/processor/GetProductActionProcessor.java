/*
 * Answers the getProductList action by looking up product details for the ids the page sends. The
 * query runs through GlobalSDKGamePlatform.getProductList. The reply is sent only from that
 * query's callbacks, so the page receives it asynchronously.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.global.base.utils.JsonUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.GlobalSDKGamePlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.js_bean.JsActionBean;
import com.wellevia.global.core.bean.js_bean.JsProduct;
import com.wellevia.global.core.bean.js_bean.JsProductIdList;
import com.wellevia.global.core.bean.js_bean.JsResultBean;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询商品信息
 */
public class GetProductActionProcessor extends BaseActionProcessor<JsProductIdList> {
    @Override
    protected Type getDataType() {
        // Describes the whole action envelope, JsActionBean wrapping JsProductIdList.
        return new TypeToken<JsActionBean<JsProductIdList>>() {}.getType();
    }

    @Override
    protected void handleAction(Context context, JsProductIdList data, final ResultCallBack resultCallback) {
        ArrayList<String> productIds = data.getProducts();
        // A null or empty id list gets -1, and no query is made.
        if (productIds == null || productIds.size() == 0) {
            LogUtils.e("GetProductActionProcessor--handleGerProductAction products is empty!");
            resultCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
            return;
        }
        // resultCallback is final so the anonymous callback can reply after this method has
        // returned.
        GlobalSDKGamePlatform.getInstance().getProductList(context, productIds, new IGlobalSdkAPICallback.IGetProductsCallback() {
            @Override
            public void onQueryFail() {
                // The failure reply carries no detail, just -1 and failure.
                resultCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onQuerySuccess(List<Product> products) {
                // Each Product is copied field by field into a JsProduct. Only productId, price,
                // currency, symbolPrice, title and desc reach the page, in the order the query
                // returned them.
                List<JsProduct> jsProducts = new ArrayList<>();
                for (Product product : products) {
                    JsProduct jsProduct = new JsProduct();
                    jsProduct.setProductId(product.getProductId());
                    jsProduct.setPrice(product.getPrice());
                    jsProduct.setCurrency(product.getCurrency());
                    jsProduct.setSymbolPrice(product.getSymbolPrice());
                    jsProduct.setTitle(product.getTitle());
                    jsProduct.setDesc(product.getDesc());
                    jsProducts.add(jsProduct);
                }
                // For example, two products give code 0, message success and a data array of two
                // entries.
                String resultJsonStr = JsonUtils.toJson(new JsResultBean<>(0, "success", jsProducts));
                LogUtils.d(getTag() + "getProductList = " + resultJsonStr);
                resultCallback.onResult(resultJsonStr);
            }
        });
    }

    @Override
    protected String getTag() {
        return "GetProductActionProcessor--";
    }
}
