/*
 * Drives an in-game purchase from start to finish over one shared pay session held in
 * PaySessionStore. startPay stores the session and picks web-only pay, third-party web pay or the
 * store flow. The store flow consumes any leftover purchase, queries the product, creates a server
 * order (optionally detouring through age input or age authenticity) and launches the channel pay
 * with a PaySdkCallback. Every asynchronous step re-reads the session and stops if it is gone, and
 * each ending (success, cancel, failure) clears the session before calling the game's callback.
 * The channel provider is chosen afresh on each call from config flags and class presence.
 */
package com.wellevia.global.core.internal.payment.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.AndroidDeviceInfo;
import com.wellevia.gateway.core.bean.GwSdkError;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.CodingUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.ErrorCode;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.ConfirmOrderBean;
import com.wellevia.global.core.bean.CreateOrderBean;
import com.wellevia.global.core.bean.Header;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityResult;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.internal.payment.age.AgeRetryState;
import com.wellevia.global.core.internal.payment.age.AgeVerifier;
import com.wellevia.global.core.internal.payment.error.PayErrors;
import com.wellevia.global.core.internal.payment.provider.PayProvider;
import com.wellevia.global.core.internal.payment.provider.flexion.FlexionPayProvider;
import com.wellevia.global.core.internal.payment.provider.gateway.GatewayPayProvider;
import com.wellevia.global.core.internal.payment.provider.honor.HonorPayProvider;
import com.wellevia.global.core.internal.payment.provider.huawei.HuaweiPayProvider;
import com.wellevia.global.core.internal.payment.provider.rustore.RustorePayProvider;
import com.wellevia.global.core.internal.payment.provider.samsung.SamsungPayProvider;
import com.wellevia.global.core.internal.payment.provider.taptap.TapTapPayProvider;
import com.wellevia.global.core.internal.payment.provider.xsolla.XsollaPayProvider;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.UserAgeApi;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.core.LocationProvider;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.ActivityPrivacyPolicy;
import com.wellevia.global.core.ui.FragmentAgreementPay;
import com.wellevia.global.core.ui.FragmentPmtSelect;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.core.ui.view.GlobalAlertDialog;
import com.wellevia.global.core.ui.webview.CloseWebViewInterceptor;
import com.wellevia.global.core.ui.webview.WebViewInterceptor;
import com.wellevia.global.core.utils.AlertDialogHelper;
import com.wellevia.global.core.utils.DeviceUtil;
import com.wellevia.global.core.utils.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PayOrchestrator {
	/**
	 * Shared with PaySdkCallback, so log lines from both files carry the same prefix.
	 */
	public static final String LOG_TAG = "---PayOrchestrator---";

	/**
	 * Each constant names a class from one channel's library. getPayProvider loads it with
	 * Class.forName to test that the library is present before choosing that channel's provider.
	 */
	private static final String HUAWEI_IAP_CLASS = "com.huawei.hms.iap.Iap";
	private static final String FLEXION_CLASS = "com.flexionmobile.sdk.Flexion";
	private static final String HONOR_IAP_CLASS = "com.hihonor.iap.sdk.IapClient";
	private static final String XSOLLA_CLASS = "com.xsolla.android.store.XStore";
	private static final String SAMSUNG_IAP_CLASS = "com.samsung.android.sdk.iap.lib.helper.IapHelper";
	private static final String RUSTORE_CLASS = "ru.rustore.sdk.pay.PurchaseInteractor";
    private static final String TAPTAP_IAP_CLASS = "com.taptap.payment.iap.api.TapTapIAP";

	/**
	 * Outcome of resolveAgeFlowAction on a create-order reply when age checking is on: go on to
	 * pay, open the age input page, or prompt for age authenticity.
	 */
	enum PayAgeFlowAction {
		CONTINUE_PAYMENT,
		OPEN_AGE_INPUT_PAGE,
		PROMPT_AGE_AUTHENTICITY
	}

	/**
	 * Package entry used by PaySdkCallback.onPayCancel; it ends the session as cancelled for the
	 * given product.
	 */
	static void cancelPay(String productId) {
		dispatchPayCancel(productId);
	}

	/**
	 * Store-flow entry: records the pay start, then asks the provider to consume any leftover
	 * purchase of this product first. A consume that succeeds is reported as a completed pay
	 * without creating a new order. A failed consume ends the pay as failed. When there is nothing
	 * to consume, the flow goes on to query the product. The session context must be an Activity,
	 * since it is cast before the provider call.
	 */
	public static void startConsumeBeforePay() {
		final PayBeanParam payBeanParam = getPaySession("gameAddCash");
		if (payBeanParam == null) {
			return;
		}
		LogUtils.log(LOG_TAG + payBeanParam.toString());
		RecordManager.getInstance().recordPayStart(payBeanParam.productId);
		IGWSdkAPICallback.ISdkConsumeCallback sdkConsumeCallback = new IGWSdkAPICallback.ISdkConsumeCallback() {

			@Override
			public void onConsumeSuccess() {
				LogUtils.log(LOG_TAG + "consumeBeforePay is success.");
				// Each callback re-reads the session because it runs later, after a cancel or
				// another ending may already have cleared it.
				PayBeanParam currentPayBeanParam = getPaySession("consumeBeforePay onConsumeSuccess");
				if (currentPayBeanParam == null) {
					return;
				}
				dispatchPaySuccess(currentPayBeanParam.productId);
			}

			@Override
			public void onConsumeFailure(GwSdkError error) {
				LogUtils.log(LOG_TAG + "consumeBeforePay is failed:" + error.getSdkCode());
				PayBeanParam currentPayBeanParam = getPaySession("consumeBeforePay onConsumeFailure");
				if (currentPayBeanParam == null) {
					return;
				}
				handlePayFailure(PayErrors.fromConsumeError(error));
			}

			@Override
			public void onNoConsume() {
				LogUtils.log(LOG_TAG + "consumeBeforePay is no consume.");
				PayBeanParam currentPayBeanParam = getPaySession("consumeBeforePay onNoConsume");
				if (currentPayBeanParam == null) {
					return;
				}
				// Only the session's one product is queried; queryProductInfo then uses the first
				// product returned.
				queryProductInfo(Collections.singletonList(currentPayBeanParam.productId));
			}
		};
		getPayProvider().consume((Activity)payBeanParam.context, payBeanParam.uid, payBeanParam.productId,sdkConsumeCallback);
	}

	/**
	 * Common session fetch for asynchronous steps: it returns the stored session or null, logging
	 * the stage name when the session is missing so the caller can stop quietly.
	 */
	private static PayBeanParam getPaySession(String stage) {
		PayBeanParam payBeanParam = PaySessionStore.get();
		if (payBeanParam == null) {
			LogUtils.w(LOG_TAG + stage + " pay session is null");
			// Without a session, clear what is left of it so this round of payment ends.
			PaySessionStore.clear();
		}
		return payBeanParam;
	}

	/**
	 * Restarts the store flow from the consume step once age data has been updated, keeping the
	 * current session and its callback; with no session it only logs.
	 */
	private static void retryPayAfterAgeUpdate() {
		PayBeanParam payBeanParam = PaySessionStore.get();
		if (payBeanParam == null) {
			LogUtils.w(LOG_TAG + "retryPayAfterAgeUpdate payBeanParam is null");
			return;
		}
		PaySessionStore.set(payBeanParam);
		startConsumeBeforePay();
	}

	/**
	 * Terminal cancel: takes the game's callback, clears the session, then records and reports the
	 * cancel. Because the session is cleared before the callback runs, a new startPay begun from
	 * inside the callback keeps its fresh session. With no callback nothing is recorded.
	 */
	private static void dispatchPayCancel(String productId) {
		IGlobalSdkAPICallback.IPayCallback payCallback = PaySessionStore.getPayCallback();
		PaySessionStore.clear();
		if (payCallback == null) {
			return;
		}
		String payType = String.valueOf(Constant.getPayType(ApplicationHolder.getContext()));
		RecordManager.getInstance().recordPayCancel(productId, payType);
		payCallback.onPayCancel();
	}

	/**
	 * Terminal success, with the same order of steps as the cancel path: take the callback, clear
	 * the session, record the finish with the current pay type, tell the game. PaySdkCallback
	 * calls this before sending the order confirmation, so the confirmation cannot rely on the
	 * session.
	 */
	static void dispatchPaySuccess(String productId) {
		IGlobalSdkAPICallback.IPayCallback payCallback = PaySessionStore.getPayCallback();
		PaySessionStore.clear();
		if (payCallback == null) {
			return;
		}
		String payType = String.valueOf(Constant.getPayType(ApplicationHolder.getContext()));
		RecordManager.getInstance().recordPayFinish(productId, payType);
		payCallback.onPaySuccess();
	}

	/**
	 * Picks the provider by checking channel flags in a fixed order: Honor, Huawei, Flexion,
	 * Xsolla, Samsung, RuStore, TapTap. A flag only wins if its library class loads; otherwise the
	 * stack trace is printed and the next flag is tried. With no match, a new GatewayPayProvider
	 * is built on every call, while the channel providers come from their getInstance.
	 */
	private static PayProvider getPayProvider() {
        if (Constant.isHonorPay(ApplicationHolder.getContext())) {
            try {
                Class.forName(HONOR_IAP_CLASS);
                return HonorPayProvider.getInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (Constant.isHuaweiPay(ApplicationHolder.getContext())) {
            try {
                Class.forName(HUAWEI_IAP_CLASS);
                return HuaweiPayProvider.getInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (Constant.isFlexionPay(ApplicationHolder.getContext())) {
            try {
                Class.forName(FLEXION_CLASS);
                return FlexionPayProvider.getInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

		if (Constant.isXsollaPay(ApplicationHolder.getContext())) {
			try {
				Class.forName(XSOLLA_CLASS);
				return XsollaPayProvider.getInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (Constant.isSamsungPay(ApplicationHolder.getContext())) {
			try {
				Class.forName(SAMSUNG_IAP_CLASS);
				return SamsungPayProvider.getInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (Constant.isRuStorePay(ApplicationHolder.getContext())) {
			try {
				Class.forName(RUSTORE_CLASS);
				return RustorePayProvider.getInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

        if (Constant.isTapTapPay(ApplicationHolder.getContext())) {
            try {
                Class.forName(TAPTAP_IAP_CLASS);
                return TapTapPayProvider.getInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

		return new GatewayPayProvider();
	}

	/**
	 * Public hook for when age data has been confirmed; it reruns the pay from the consume step.
	 */
	public static void onAgeVerified() {
		retryPayAfterAgeUpdate();
	}

	public static void loginWithUid(Activity activity, String uid, String gameToken) {
		getPayProvider().login(activity, uid, gameToken);
	}

	/**
	 * The web pay switch from SdkManager works as follows: 0 turns web pay off, 1 and 2 turn it
	 * on, and any other value is logged and treated as off. Pay types 4 and 5 never use web pay,
	 * and the block flag in SdkManager overrides everything else. Example: switch 2, pay type 0
	 * and not blocked gives true.
	 */
	public static boolean canUseWebPay(Context context) {
		int thirdWebPayType = SdkManager.getInstance().getThirdWebPaySwitch();
		if (thirdWebPayType == 0) {
			return false;
		}
		if (thirdWebPayType != 1 && thirdWebPayType != 2) {
			LogUtils.e(LOG_TAG + "invalid thirdWebPayKg= " + thirdWebPayType);
			return false;
		}
		int payType = Constant.getPayType(context);
		boolean googleCustomType = payType == 4 || payType == 5;
		if (googleCustomType) {
			LogUtils.e(LOG_TAG + "pType not support webp= " + payType);
			return false;
		}
		return !SdkManager.getInstance().isWebPayBlocked();
	}

	/**
	 * Reads the store directly rather than through getPaySession, so a missing session gives an
	 * empty id without a warning or an extra clear.
	 */
	private static String getCurrentProductId() {
		PayBeanParam payBeanParam = PaySessionStore.get();
		return payBeanParam == null ? "" : payBeanParam.productId;
	}

	/**
	 * Rewrites the query of a configured web pay URL with session values. Only the keys are taken
	 * from the template: a known key gets its value from the session or config, URI-encoded, with
	 * null sent as empty. An unknown pair is kept unchanged, and a segment with no key before '='
	 * is dropped. Everything from '#' on is kept. The URL comes back unchanged when there is no
	 * session, when '?' is missing, first or last, or when no segment survives.
	 */
	private static String buildIwPlayUrl(String twpUrl) {
		PayBeanParam payBeanParam = getPaySession("getIwPlayUrl");
		if (payBeanParam == null) {
			return twpUrl;
		}
		// Example: base?user=x&wtype=9&k=v&&bad#f becomes base?user=U&wtype=1&k=v#f, where U is
		// the encoded session uid. The empty segment and the one without '=' are removed.
		int indexQuestion = twpUrl.indexOf('?');
		if (indexQuestion <= 0 || indexQuestion == twpUrl.length() - 1) {
			LogUtils.e(LOG_TAG + "twpUrl is invalid=" + twpUrl);
			return twpUrl;
		}

		int paramStartIndex = indexQuestion + 1;
		int fragmentIndex = twpUrl.indexOf('#', paramStartIndex);
		String baseUrl = twpUrl.substring(0, indexQuestion);
		String queryAndMaybeHash = fragmentIndex < 0 ? twpUrl.substring(paramStartIndex) : twpUrl.substring(paramStartIndex, fragmentIndex);
		String fragment = fragmentIndex < 0 ? "" : twpUrl.substring(fragmentIndex);

		// The -1 limit keeps trailing empty segments, so they reach the key check and are dropped
		// like any other empty segment.
		String[] existingParams = queryAndMaybeHash.split("&", -1);
		List<String> validParams = new ArrayList<>(existingParams.length);
		for (int i = 0; i < existingParams.length; i++) {
			String param = existingParams[i];
			int firstEq = param.indexOf('=');
			if (firstEq <= 0) {
				LogUtils.w(LOG_TAG + "invalid existingParams[" + i + "] =" + existingParams[i]);
				continue;
			}

			String queryKey = param.substring(0, firstEq);
			String queryValue;
			switch (queryKey) {
				case "user":
					queryValue = payBeanParam.uid;
					break;
				case "game":
					queryValue = UpdateConfigManager.getInstance().getAppId();
					break;
				case "wtype":
					queryValue = "1";
					break;
				case "zone":
					queryValue = payBeanParam.gameServerId;
					break;
				case "roleid":
					queryValue = payBeanParam.gameRoleId;
					break;
				case "orderNum":
					queryValue = payBeanParam.gameOrderId;
					break;
				case "productId":
					queryValue = payBeanParam.productId;
					break;
				case "headerdata":
					queryValue = CodingUtils.encode(Header.getHeaderJson());
					break;
				// goodsType gets the product id, the same value that productId gets.
				case "goodsType":
					queryValue = payBeanParam.productId;
					break;
				default:
					validParams.add(param);
					LogUtils.w(LOG_TAG + "no handle param existingParams[" + i + "] =" + param);
					continue;
			}
			validParams.add(queryKey + "=" + Uri.encode(queryValue == null ? "" : queryValue));
		}

		if (validParams.isEmpty()) {
			LogUtils.e(LOG_TAG + "twpUrl has no valid params=" + twpUrl);
			return twpUrl;
		}
		return baseUrl + "?" + TextUtils.join("&", validParams) + fragment;
	}

	/**
	 * Public entry. The session is stored first because every later step, including ones started
	 * from other screens, reads it from PaySessionStore. Web-only pay needs a configured URL and
	 * fails with an invalid-param error without one.
	 */
	public static void startPay(final PayBeanParam payBeanParam) {
		PaySessionStore.set(payBeanParam);

		if (Constant.isWebOnlyPay(payBeanParam.context)) {
			String webOnlyPayUrl = SdkManager.getInstance().getWebOnlyPayUrl();
			if (TextUtils.isEmpty(webOnlyPayUrl)) {
				handlePayFailure(PayErrors.fromSdkError(ErrorCode.SdkError.PAY_INVALID_PARAM));
			} else {
				payForUrl(payBeanParam.productId, webOnlyPayUrl);
			}
			return;
		}

		// thirdWebPay switch: 2 opens the web pay url directly, 1 lets the user pick a channel
		if (canUseWebPay(payBeanParam.context)) {
			if (SdkManager.getInstance().getThirdWebPaySwitch() == 2) {
				payForUrl(payBeanParam.productId, SdkManager.getInstance().getThirdWebPayUrl());
			} else {
				Intent intent = ActivityPhone.getIntent(payBeanParam.context, FragmentPmtSelect.class, null);
				payBeanParam.context.startActivity(intent);
				//let user select channel.
			}
		} else {
			startConsumeBeforePay();
		}
	}

	/**
	 * Asks the provider for product details with loading shown. A non-empty result creates the
	 * order for its first product. An empty result is recorded and ends the pay as
	 * product-not-found. A query failure shows an error dialog and only ends the pay once the
	 * dialog is closed.
	 */
	private static void queryProductInfo(final List<String> productIds) {
		final PayBeanParam payBeanParam = getPaySession("queryProductInfo");
		if (payBeanParam == null) {
			return;
		}
		final Context context = payBeanParam.context;
		IGWSdkAPICallback.ISdkSkuDetailsCallback sdkSkuDetailsCallback = new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
			@Override
			public void onQuerySuccess(List<Product> list, List<String> failList) {
				PayBeanParam currentPayBeanParam = getPaySession("queryProductInfo onQuerySuccess");
				if (currentPayBeanParam == null) {
					return;
				}
				if (list != null && !list.isEmpty()) {
					Product product = list.get(0);
					createOrder(product);
				} else {
					RecordManager.getInstance().recordProductQueryEmpty(productIds.toString(), "", "");
					handlePayFailure(PayErrors.productNotFound());
					LogUtils.e(LOG_TAG + "gameAddCash:" + "QueryProducts is null or empty");
				}
			}

			@Override
			public void onQueryFailure(final GwSdkError error) {
				final PayBeanParam currentPayBeanParam = getPaySession("queryProductInfo onQueryFailure");
				if (currentPayBeanParam == null) {
					return;
				}
				// A null error is looked up as code 0.
				int code = error == null ? 0 : error.getSdkCode();
				PayErrors.PayErrorInfo payErrorInfo = PayErrors.getErrorInfo(currentPayBeanParam.context, code);
				AlertDialogHelper.showErrorDialog(currentPayBeanParam.context, payErrorInfo.code, payErrorInfo.message, new AlertDialogHelper.DialogCallback() {
                    @Override
                    public void onClose() {
						handlePayFailure(PayErrors.fromQueryError(error));
					}
                });
			}
		};

		getPayProvider().queryProducts((Activity)context, productIds, true, sdkSkuDetailsCallback);
	}

	/**
	 * Resumes a session that is waiting on a channel choice. True goes through the local store
	 * flow and needs a product id; false opens the third-party web pay URL.
	 */
	public static void continuePendingPay(boolean isNeedUseLocalPay) {
		PayBeanParam payBeanParam = getPaySession("continuePendingPay");
		LogUtils.log(LOG_TAG + "continuePendingPay isLocalPay=" + isNeedUseLocalPay + " payBeanParam=" + payBeanParam);
		if (payBeanParam == null) {
			return;
		}
		if (isNeedUseLocalPay) {
			if (TextUtils.isEmpty(payBeanParam.productId)) {
				// Local pay lacks the product, so there is no way to continue.
				handlePayFailure(PayErrors.fromSdkError(ErrorCode.SdkError.PAY_INVALID_PARAM));
				return;
			}
			startConsumeBeforePay();
			return;
		}

		payForUrl(payBeanParam.productId, SdkManager.getInstance().getThirdWebPayUrl());
	}

	/**
	 * Asks the user to start age authenticity. The session is marked pending before anything else,
	 * even when the context check then fails. Cancel always ends the pay as cancelled. The confirm
	 * button is added only when the server sent no age data or allows a retry, so a user who may
	 * not retry can only cancel. Server title and content are applied only when non-empty.
	 */
	private static void showActivateAgeAuthenticityPrompt(Context context, final CreateOrderBean createOrderBean) {
		PaySessionStore.markPending();
		if (!(context instanceof Activity)) {
			LogUtils.e(LOG_TAG + "showActivateAgeAuthenticityPrompt context is not activity");
			handlePayFailure(PayErrors.fromSdkError(ErrorCode.SdkError.COMMON_CONTEXT_INVALID));
			return;
		}

		final Activity finalActivity = (Activity)context;
		Context localizedContext = getLocalizedContext(context);
		CreateOrderBean.CollectPayAge collectPayAge = createOrderBean == null ? null : createOrderBean.getNeedCollectPayAge();
		GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(finalActivity)
				.setNegativeButton(ResourceUtils.getString(localizedContext, "global_lib_cancel"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RecordManager.getInstance().recordActivatePromptCancelClick();
						cancelCurrentPay();
					}
				});
		if (collectPayAge == null || collectPayAge.canRetryAgeAuthenticity()) {
			builder.setPositiveButton(ResourceUtils.getString(localizedContext, "global_lib_alert_ok"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RecordManager.getInstance().recordActivatePromptContinueClick("2");
					startAgeAuthenticity(finalActivity, createOrderBean);
				}
			});
		}

		if (collectPayAge != null && !TextUtils.isEmpty(collectPayAge.getActivateAgeAuthenticityTitle())) {
			builder.setTitle(collectPayAge.getActivateAgeAuthenticityTitle());
		}

		if (collectPayAge != null && !TextUtils.isEmpty(collectPayAge.getActivateAgeAuthenticityContent())) {
			builder.setMessage(collectPayAge.getActivateAgeAuthenticityContent());
		}

		builder.build().show();
		RecordManager.getInstance().recordActivatePromptShow();
	}

	/**
	 * Initialises the chosen provider unless it already reports being initialised.
	 */
	public static void initPayProvider(Activity activity, InitParam initParam) {
		if (getPayProvider().isInit()) {
			LogUtils.log(LOG_TAG + "is init");
			return;
		}
		getPayProvider().init(activity, initParam);
	}

	/**
	 * Device info comes straight from the gateway platform, whatever provider is chosen.
	 */
	public static AndroidDeviceInfo getDeviceInfo(Activity activity) {
		return GWSdkPlatform.getInstance().getGWAndroidDeviceInfo(activity);
	}

	/**
	 * Public product lookup for the game, separate from the pay session. Results go straight to
	 * the game's callback, with valid and invalid ids logged; on failure the error detail is only
	 * logged.
	 */
	public static void queryProducts(Activity activity, List<String> storeProductIds, boolean needShowLoading, final IGlobalSdkAPICallback.IGetProductsCallback callback) {
		IGWSdkAPICallback.ISdkSkuDetailsCallback sdkSkuDetailsCallback = new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
			@Override
			public void onQuerySuccess(List<Product> list, List<String> failList) {
				LogUtils.log(LOG_TAG + "onQuerySuccess validProductIds:" + list.toString());
				LogUtils.log(LOG_TAG + "onQuerySuccess invalidProductIds:" + failList.toString());
				callback.onQuerySuccess(list);
			}

			@Override
			public void onQueryFailure(GwSdkError result) {
				LogUtils.e(LOG_TAG + "onQueryFailure result:" + PayErrors.fromQueryError(result));
				callback.onQueryFail();
			}
		};
		getPayProvider().queryProducts(activity, storeProductIds, needShowLoading, sdkSkuDetailsCallback);
	}

	/**
	 * Opens the age agreement page inside ActivityPrivacyPolicy and passes the create-order reply,
	 * when present, as a parcelable extra. The session is marked pending first and is not cleared
	 * here, so a later onAgeVerified can resume it. A non-Activity context ends the pay with a
	 * context error.
	 */
	private static void openAgeUpdatePage(Context context, CreateOrderBean createOrderBean) {
		PaySessionStore.markPending();
		if (!(context instanceof Activity)) {
			LogUtils.e(LOG_TAG + "openAgeUpdatePage context is not activity");
			handlePayFailure(PayErrors.fromSdkError(ErrorCode.SdkError.COMMON_CONTEXT_INVALID));
			return;
		}

		Bundle extra = new Bundle();
		if (createOrderBean != null) {
			extra.putParcelable("extra_create_order_bean", createOrderBean);
		}

		Intent intent = ActivityPrivacyPolicy.getIntent(context, FragmentAgreementPay.class, extra);
		context.startActivity(intent);
	}

	/**
	 * Creates the server order for the queried product. With checkPayAge set, the reply goes
	 * through resolveAgeFlowAction and may detour to the age page or the authenticity prompt
	 * instead of paying. Otherwise the reply goes straight to handleCreateOrderSuccess. Both
	 * observers re-read the session on success and share the same error handling.
	 */
	private static void createOrder(final Product product) {
		final PayBeanParam payBeanParam = getPaySession("createOrder");
		if (payBeanParam == null) {
			return;
		}
		final Context context = payBeanParam.context;
		ResponseObserver<CreateOrderBean> createOrderObserver = null;
		if (payBeanParam.checkPayAge) {
            createOrderObserver = new ApiResponseObserver<CreateOrderBean>(context) {
				@Override
				protected void onSuccess(CreateOrderBean data) {
					PayBeanParam currentPayBeanParam = getPaySession("createOrder onSuccess");
					if (currentPayBeanParam == null) {
						return;
					}
					PayAgeFlowAction action = resolveAgeFlowAction(data);
					if (action == PayAgeFlowAction.OPEN_AGE_INPUT_PAGE) {
						openAgeUpdatePage(currentPayBeanParam.context, data);
						return;
					}
					if (action == PayAgeFlowAction.PROMPT_AGE_AUTHENTICITY) {
						showActivateAgeAuthenticityPrompt(currentPayBeanParam.context, data);
					} else {
						handleCreateOrderSuccess(data, product);
					}
				}

				@Override
				protected void onError(int code, String errMsg) {
					handleCreateOrderError(context,code, errMsg);
				}

				@Override
				protected String setTag() {
					return context.toString();
				}
			};
        } else {
			createOrderObserver = new BaseObserver<CreateOrderBean>(context) {
				@Override
				protected void onSuccess(CreateOrderBean data) {
					PayBeanParam currentPayBeanParam = getPaySession("createOrder onSuccess");
					if (currentPayBeanParam == null) {
						return;
					}
					handleCreateOrderSuccess(data, product);
				}

				@Override
				protected void onError(int code, String errMsg) {
					handleCreateOrderError(context, code, errMsg);
				}

				@Override
				protected String setTag() {
					return context.toString();
				}
			};
		}

		// The order request is chosen by channel flag in this order: Huawei, Honor, Flexion,
		// Xsolla, Samsung, RuStore, TapTap. Otherwise pay types 0 and 1 each have their own store
		// order call. All of them send the same session ids and the product's price, currency, id
		// and title.
		if (Constant.isHuaweiPay(context)) {
			UserAgeApi.createHuaweiOrder(context,payBeanParam.uid, payBeanParam.gameOrderId, payBeanParam.gameRoleId, payBeanParam.gameServerId,
					payBeanParam.orderParam, product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(), payBeanParam.token, payBeanParam.gameExtraInfo, createOrderObserver);
		} else if (Constant.isHonorPay(context)) {
			UserAgeApi.createHonorOrder(context,payBeanParam.uid, payBeanParam.gameOrderId, payBeanParam.gameRoleId, payBeanParam.gameServerId,
					payBeanParam.orderParam, product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(), payBeanParam.token, payBeanParam.gameExtraInfo, createOrderObserver);
		} else if (Constant.isFlexionPay(context)) {
			UserAgeApi.createFlexionOrder(context,payBeanParam.uid, payBeanParam.gameOrderId, payBeanParam.gameRoleId, payBeanParam.gameServerId,
					payBeanParam.orderParam, product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(), payBeanParam.token, payBeanParam.gameExtraInfo, createOrderObserver);
		} else if (Constant.isXsollaPay(context)) {
			UserAgeApi.createXsollaOrder(context,payBeanParam.uid, payBeanParam.gameOrderId, payBeanParam.gameRoleId, payBeanParam.gameServerId,
					payBeanParam.orderParam, product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(), payBeanParam.token, payBeanParam.gameExtraInfo, createOrderObserver);
		} else if (Constant.isSamsungPay(context)) {
			UserAgeApi.createSamsungOrder(context,payBeanParam.uid, payBeanParam.gameOrderId, payBeanParam.gameRoleId, payBeanParam.gameServerId,
					payBeanParam.orderParam, product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(), payBeanParam.token, payBeanParam.gameExtraInfo, createOrderObserver);
		} else if (Constant.isRuStorePay(context)) {
			UserAgeApi.createRuStoreOrder(context,payBeanParam.uid, payBeanParam.gameOrderId, payBeanParam.gameRoleId, payBeanParam.gameServerId,
					payBeanParam.orderParam, product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(), payBeanParam.token, payBeanParam.gameExtraInfo, createOrderObserver);
        } else if (Constant.isTapTapPay(context)) {
            UserAgeApi.createTapTapOrder(context,payBeanParam.uid, payBeanParam.gameOrderId, payBeanParam.gameRoleId, payBeanParam.gameServerId,
                    payBeanParam.orderParam, product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(), payBeanParam.token, payBeanParam.gameExtraInfo, createOrderObserver);
        } else {
			if (Constant.getPayType(context) == 0) {
				UserAgeApi.createStoreOrder(context,payBeanParam.uid, payBeanParam.gameOrderId, payBeanParam.gameRoleId, payBeanParam.gameServerId,
						payBeanParam.orderParam, product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(), payBeanParam.token, payBeanParam.gameExtraInfo, createOrderObserver);
			} else if (Constant.getPayType(context) == 1) {
				UserAgeApi.createAltStoreOrder(context,payBeanParam.uid, payBeanParam.gameOrderId, payBeanParam.gameRoleId, payBeanParam.gameServerId,
						payBeanParam.orderParam, product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(), payBeanParam.token, payBeanParam.gameExtraInfo, createOrderObserver);
			}
		}
	}

	/**
	 * When the web page is closed, the session is cleared and a finish is recorded under the
	 * webPay type; the game's pay callback is not called on this path.
	 */
	private static List<WebViewInterceptor> createWebViewInterceptors(String productId) {
		List<WebViewInterceptor> interceptorList = new ArrayList<>();
		interceptorList.add(new CloseWebViewInterceptor(() -> {
			PaySessionStore.clear();
			RecordManager.getInstance().recordPayFinish(productId, "webPay");
		}));
		return interceptorList;
	}

	/**
	 * Maps needAge from the reply: 1 opens the age input page, 2 prompts for authenticity, and any
	 * other value, a null reply or missing age data means continue. Example: needAge 2 gives
	 * PROMPT_AGE_AUTHENTICITY.
	 */
	static PayAgeFlowAction resolveAgeFlowAction(CreateOrderBean createOrderBean) {
		if (createOrderBean != null && createOrderBean.getNeedCollectPayAge() != null) {
			int needAge = createOrderBean.getNeedCollectPayAge().getNeedAge();
			if (needAge == 1) {
				return PayAgeFlowAction.OPEN_AGE_INPUT_PAGE;
			}
			if (needAge == 2) {
				return PayAgeFlowAction.PROMPT_AGE_AUTHENTICITY;
			}
		}
		return PayAgeFlowAction.CONTINUE_PAYMENT;
	}

	/**
	 * Opens a web pay page for the product. The start is recorded even when the URL turns out to
	 * be empty, which ends the pay as invalid-param. IwPlay builds use buildIwPlayUrl. Other
	 * builds need a country code for the channelGroup param, taken from SdkManager or else fetched
	 * by a location lookup.
	 */
	public static void payForUrl(final String productId, String payUrl) {
		RecordManager.getInstance().recordPayStart(productId);
		LogUtils.log(LOG_TAG + "payUrl=" + payUrl);
		if (TextUtils.isEmpty(payUrl)) {
			LogUtils.e(LOG_TAG + "payUrl is null,please check the config");
			handlePayFailure(PayErrors.fromSdkError(ErrorCode.SdkError.PAY_INVALID_PARAM));
			return;
		}

		if (Constant.isIwPlay()) {
			PayBeanParam payBeanParam = getPaySession("payForUrl before open iwplay url");
			if (payBeanParam == null) {
				return;
			}
			String twpUrl = buildIwPlayUrl(payUrl);
			openWebPayUrl((Activity) payBeanParam.context, twpUrl, productId);
		} else {
			final String countryAbbr = SdkManager.getInstance().getCountryAbbr();
			if (TextUtils.isEmpty(countryAbbr)) {
				PayBeanParam payBeanParam = getPaySession("payForUrl before query user location");
				if (payBeanParam == null) {
					return;
				}
				LocationProvider.getUserLocationInfo(
						payBeanParam.context,
						new IGlobalSdkAPICallback.IGetUserLocationInfoCallback() {
							@Override
							public void onFinish(HashMap<String, String> map) {
								// A non-empty country code is cached in SdkManager for later pays;
								// an empty one is still used, as an empty channelGroup value.
								String countryAbbrByNet = map.get("countryAbbr");
								LogUtils.log(LOG_TAG + "countryAbbrByNet = " + countryAbbrByNet);
								if (TextUtils.isEmpty(countryAbbrByNet)) {
									LogUtils.e(LOG_TAG + "getUserLocationInfo countryAbbr=null");
									countryAbbrByNet = "";
								} else {
									SdkManager.getInstance().setCountryAbbr(countryAbbrByNet);
								}
								// The session is checked again after the lookup, since the pay may
								// have ended while it ran.
								PayBeanParam currentPayBeanParam = getPaySession("payForUrl before open global url");
								if (currentPayBeanParam == null) {
									return;
								}
								String globalUrl = buildGlobalUrl(payUrl, countryAbbrByNet);
								openWebPayUrl((Activity) currentPayBeanParam.context, globalUrl, productId);
							}
						}
				);
			} else {
				PayBeanParam payBeanParam = getPaySession("payForUrl before open global url");
				if (payBeanParam == null) {
					return;
				}
				String globalUrl = buildGlobalUrl(payUrl, countryAbbr);
				openWebPayUrl((Activity) payBeanParam.context, globalUrl, productId);
			}
		}
	}

	/**
	 * Starts the channel purchase. PaySdkCallback gets its own copies of the ids because the
	 * session is cleared on success, before the order is confirmed. orderId is the id chosen by
	 * handleCreateOrderSuccess, and isSandBox comes from the server reply.
	 */
	private static void launchChannelPay(final Product product, final String orderId, final int isSandBox) {
		PayBeanParam payBeanParam = getPaySession("launchChannelPay");
		if (payBeanParam == null) {
			return;
		}
		Activity activity = (Activity) payBeanParam.context;

		String productId = product.getProductId();
		String uid = payBeanParam.uid;
		String sdkToken = payBeanParam.token;
		String gameOrderId = payBeanParam.gameOrderId;
		String roleId = payBeanParam.gameRoleId;
		String serverId = payBeanParam.gameServerId;

		PaySdkCallback paySdkCallback = new PaySdkCallback(
				productId, activity, uid, gameOrderId, orderId,
				roleId, serverId, sdkToken
		);

		PayRequestBean payRequestBean = new PayRequestBean(
				uid, productId, orderId, roleId, serverId, isSandBox
		);
		getPayProvider().pay(activity, payRequestBean, paySdkCallback);
	}

	/**
	 * Opens the URL in WebViewProxyActivity with the close interceptor that ends the session.
	 */
	private static void openWebPayUrl(Activity activity, String payUrl, String productId) {
		WebViewProxyActivity.openUrl(
				activity,
				payUrl,
				true,
				createWebViewInterceptors(productId)
		);
	}

	/**
	 * Runs age authenticity. A passed check reruns the pay from the consume step, and a failed
	 * check shows the fail dialog. A user cancel ends the pay as cancelled, and any other error
	 * ends it as a network error.
	 */
	private static void startAgeAuthenticity(final Activity activity, final CreateOrderBean createOrderBean) {
		AgeVerifier ageVerifier = new AgeVerifier();
		ageVerifier.verify(activity, null, new AgeVerifier.AgeVerifyCallback() {
			@Override
			public void onVerified() {
				onAgeVerified();
			}

			@Override
			public void onVerifyFailed(AgeAuthenticityResult result) {
				showAgeAuthenticityFailDialog(activity, createOrderBean, result);
			}

			@Override
			public void onCancelPay() {
				cancelCurrentPay();
			}

			@Override
			public void onError() {
				handlePayFailure(PayErrors.fromSdkError(ErrorCode.SdkError.COMMON_NETWORK_ERROR));
			}
		});
	}

	/**
	 * Wraps the context in the SDK's chosen locale, so dialog and toast strings follow that
	 * locale.
	 */
	private static Context getLocalizedContext(Context context){
		return LocaleUtil.wrapContext(context, LocaleUtil.getLocale(context));
	}

	/**
	 * Merges a failed authenticity result into the create-order reply's age data, in place, before
	 * the age page is reopened with the same object. Country code and age type come through
	 * AgeRetryState.parse and are set only when present. Titles, content, policy text and the age
	 * scope list replace the old values only when non-empty, so missing fields keep the earlier
	 * values. Nothing happens when the reply has no age data.
	 */
	static void applyAgeAuthenticityResult(CreateOrderBean createOrderBean, AgeAuthenticityResult ageAuthenticityResult) {
		if (createOrderBean == null || createOrderBean.getNeedCollectPayAge() == null) {
			return;
		}
		AgeRetryState retryState = AgeRetryState.parse(ageAuthenticityResult);
		CreateOrderBean.CollectPayAge collectPayAge = createOrderBean.getNeedCollectPayAge();
		if (retryState.hasCountryCode()) {
			collectPayAge.setCountryCode(retryState.getCountryCode());
		}
		if (retryState.hasAgeType()) {
			collectPayAge.setAgeType(retryState.getAgeType());
		}
		if (ageAuthenticityResult != null && !isBlankText(ageAuthenticityResult.getConfirmAgeTitle())) {
			collectPayAge.setConfirmAgeTitle(ageAuthenticityResult.getConfirmAgeTitle());
		}
		if (ageAuthenticityResult != null && !isBlankText(ageAuthenticityResult.getConfirmAgeContent())) {
			collectPayAge.setConfirmAgeContent(ageAuthenticityResult.getConfirmAgeContent());
		}
		if (ageAuthenticityResult != null && ageAuthenticityResult.getAgeScopeList() != null && !ageAuthenticityResult.getAgeScopeList().isEmpty()) {
			collectPayAge.setAgeScopeList(ageAuthenticityResult.getAgeScopeList());
		}
		if (ageAuthenticityResult != null && !isBlankText(ageAuthenticityResult.getPayPolicyContent())) {
			collectPayAge.setPayPolicyContent(ageAuthenticityResult.getPayPolicyContent());
		}
		// When the current country expects an age scope and no list was ever set, this is only
		// logged; the age page is still opened.
		if (ageAuthenticityResult != null && ageAuthenticityResult.getCurrentCountry() != null
				&& ageAuthenticityResult.getCurrentCountry().getType() != null
				&& ageAuthenticityResult.getCurrentCountry().getType().intValue() == AgeAgreement.TYPE_AGE_SCOPE
				&& collectPayAge.getAgeScopeList() == null) {
			LogUtils.w(LOG_TAG + "age authenticity retry requires age scope but ageScopeList is empty");
		}
	}

	/**
	 * Only null and zero-length text count as blank; whitespace-only text is kept.
	 */
	private static boolean isBlankText(CharSequence charSequence) {
		return charSequence == null || charSequence.length() == 0;
	}

	/**
	 * Activity results and new intents go to whichever provider getPayProvider picks at that
	 * moment.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		getPayProvider().onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void onNewIntent(Intent intent) {
		getPayProvider().onNewIntent(intent);
	}

	/**
	 * A network error shows a localized hint toast and ends the pay with a request error. Any
	 * other code ends it with a server error that carries the code and message.
	 */
	private static void handleCreateOrderError(Context context, int errCode, String errMsg) {
		if(errCode == ResponseObserver.NETWORK_ERROR) {
			ToastUtils.show(ResourceUtils.getString(getLocalizedContext(context), "global_lib_warm_prompt_hint"));
			handlePayFailure(PayErrors.requestError());
		} else {
			handlePayFailure(PayErrors.fromServerError(errCode, errMsg));
		}
	}

	/**
	 * Honor and Xsolla pay against the SDK order id from the reply, and other channels against the
	 * gateway order id. That id reaches the provider and later the confirm request.
	 */
	private static void handleCreateOrderSuccess(CreateOrderBean data, Product product) {
		PayBeanParam payBeanParam = getPaySession("handleCreateOrderSuc");
		if (payBeanParam == null) {
			return;
		}
		if (Constant.isHonorPay(payBeanParam.context) || Constant.isXsollaPay(payBeanParam.context)) {
			launchChannelPay(product, data.getSdkOrderId(), data.getSandbox());
		} else {
			launchChannelPay(product, data.getGatewayOrderId(), data.getSandbox());
		}
	}

	/**
	 * Shows why authenticity failed. Cancel always ends the pay. Retry appears only when there is
	 * no result or the result allows a retry; it merges the result into the reply and reopens the
	 * age page. Without server content, the message falls back to a localized correct-age string.
	 */
	private static void showAgeAuthenticityFailDialog(final Activity activity, final CreateOrderBean createOrderBean, final AgeAuthenticityResult result) {
		Context context = getLocalizedContext(activity);

		String title = result == null ? null : result.getAgeAuthenticityFailTitle();
		String message = result == null ? null : result.getAgeAuthenticityFailContent();
		GlobalAlertDialog.Builder builder = new GlobalAlertDialog.Builder(activity)
				.setNegativeButton(ResourceUtils.getString(context, "global_lib_cancel"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelCurrentPay();
					}
				});

		if (result == null || result.canRetryAgeAuthenticity()) {
			builder.setPositiveButton(ResourceUtils.getString(context, "global_lib_retry"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RecordManager.getInstance().recordAgeAuthenticityRetryClick("2");
					applyAgeAuthenticityResult(createOrderBean, result);
					openAgeUpdatePage(activity, createOrderBean);
				}
			});
		}

		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}

		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		} else {
			builder.setMessage(ResourceUtils.getString(context, "global_lib_agreement_correct_age"));
		}
		builder.build().show();
		RecordManager.getInstance().recordAgeAuthenticityFailDialogShow();
	}

	/**
	 * Public cancel that works with or without a session; the product id is empty when there is
	 * none.
	 */
	public static void cancelCurrentPay() {
		PayBeanParam payBeanParam = PaySessionStore.get();
		String productId = payBeanParam == null ? "" : payBeanParam.productId;
		dispatchPayCancel(productId);
	}

	/**
	 * Sends purchase analytics after the server confirms the order. Each flag equal to 1 triggers
	 * its own log, so several can fire for one order, and any other value skips that log. A first
	 * purchase logs both a plain event and a product event with the Facebook currency. A null
	 * reply logs nothing.
	 */
	static void reportConfirmedOrder(ConfirmOrderBean confirmOrderBean, String uid, String gameOrderId, String orderId, String roleId, String serverId) {
		if (confirmOrderBean == null) {
			return;
		}
		if (confirmOrderBean.getFirstConfirm() == 1) {
			RecordManager.getInstance().logFirstPurchase(uid, roleId, serverId);
			RecordManager.getInstance().logFirstPurchaseProduct(uid, roleId, serverId,
					confirmOrderBean.getProductId(), confirmOrderBean.getFacebookLogCurrency());
		}

		if (confirmOrderBean.getAddAfLog() == 1) {
			RecordManager.getInstance().logAppsFlyerPurchase(uid, roleId, serverId,
					confirmOrderBean.getProductId(), gameOrderId, orderId,
					confirmOrderBean.getAfLogAmount(), confirmOrderBean.getAfLogCurrency());
		}

		if (confirmOrderBean.getAddFacebookLog() == 1) {
			RecordManager.getInstance().logFacebookPurchase(uid, roleId, serverId,
					confirmOrderBean.getProductId(), gameOrderId, orderId,
					confirmOrderBean.getFacebookLogAmount(), confirmOrderBean.getFacebookLogCurrency());
		}

		if (confirmOrderBean.getAddAdjustLog() == 1) {
			RecordManager.getInstance().logAdjustPurchase(uid, roleId, serverId,
					confirmOrderBean.getProductId(), gameOrderId, orderId,
					confirmOrderBean.getAdjustLogAmount(), confirmOrderBean.getAdjustLogCurrency());
		}

		if (confirmOrderBean.getAddTiktokLog() == 1) {
			RecordManager.getInstance().logTiktokPurchase(uid, roleId, serverId,
					confirmOrderBean.getProductId(), gameOrderId, orderId,
					confirmOrderBean.getAdjustLogAmount(), confirmOrderBean.getAdjustLogCurrency());
		}
	}

	/**
	 * Terminal failure. The product id is read before the session is cleared, since clearing would
	 * lose it. The failure is then recorded with its code and text, and the game gets the code and
	 * message. With no callback nothing is recorded.
	 */
	static void handlePayFailure(PayErrors.PayFailResult failResult) {
		LogUtils.w(LOG_TAG + "payFail " + failResult.toString());
		String productId = getCurrentProductId();
		IGlobalSdkAPICallback.IPayCallback payCallback = PaySessionStore.getPayCallback();
		PaySessionStore.clear();
		if (payCallback == null) {
			return;
		}
		String payType = String.valueOf(Constant.getPayType(ApplicationHolder.getContext()));
		RecordManager.getInstance().recordPayFail(productId, payType, String.valueOf(failResult.error.code), failResult.toString());
		payCallback.onPayFail(failResult.error.code, failResult.error.message);
	}

	/**
	 * Same rewrite as buildIwPlayUrl but with the global key set; channelGroup is the country code
	 * passed from payForUrl. Example: base?uid=1&channelGroup=&x=y becomes
	 * base?uid=U&channelGroup=US&x=y for session uid U and country code US. packageName and ndid
	 * are read through the session context.
	 */
	private static String buildGlobalUrl(String payUrl, String channelGroup) {
		PayBeanParam payBeanParam = getPaySession("getGlobalUrl");
		if (payBeanParam == null) {
			return payUrl;
		}
		int indexQuestion = payUrl.indexOf('?');
		if (indexQuestion <= 0 || indexQuestion == payUrl.length() - 1) {
			LogUtils.e(LOG_TAG + "global is invalid=" + payUrl);
			return payUrl;
		}

		int paramStartIndex = indexQuestion + 1;
		int fragmentIndex = payUrl.indexOf('#', paramStartIndex);
		String baseUrl = payUrl.substring(0, indexQuestion);
		String queryAndMaybeHash = fragmentIndex < 0 ? payUrl.substring(paramStartIndex) : payUrl.substring(paramStartIndex, fragmentIndex);
		String fragment = fragmentIndex < 0 ? "" : payUrl.substring(fragmentIndex);

		String[] existingParams = queryAndMaybeHash.split("&", -1);
		List<String> validParams = new ArrayList<>(existingParams.length);
		for (int i = 0; i < existingParams.length; i++) {
			String param = existingParams[i];
			int firstEq = param.indexOf('=');
			if (firstEq <= 0) {
				LogUtils.w(LOG_TAG + "invalid existingParams[" + i + "] =" + existingParams[i]);
				continue;
			}

			String queryKey = param.substring(0, firstEq);
			String queryValue;
			switch (queryKey) {
				case "appid":
					queryValue = UpdateConfigManager.getInstance().getAppId();
					break;
				case "osType":
					queryValue = String.valueOf(DeviceUtil.getOsType());
					break;
				case "uid":
					queryValue = payBeanParam.uid;
					break;
				case "serverid":
					queryValue = payBeanParam.gameServerId;
					break;
				case "roleid":
					queryValue = payBeanParam.gameRoleId;
					break;
				case "appOrderId":
					queryValue = payBeanParam.gameOrderId;
					break;
				case "productid":
					queryValue = payBeanParam.productId;
					break;
				case "packageName":
					queryValue = payBeanParam.context.getPackageName();
					break;
				case "ndid":
					queryValue = DeviceUtil.getNdid(payBeanParam.context);
					break;
				case "extraInfo":
					queryValue = payBeanParam.gameExtraInfo;
					// An empty extraInfo is only logged and is sent as an empty value.
					if (TextUtils.isEmpty(queryValue)) {
						LogUtils.w(LOG_TAG + "gameExtraInfo is empty");
					}
					break;
				case "local":
					queryValue = LocaleUtil.toLocaleTag(LocaleUtil.getLocale(payBeanParam.context));
					break;
				case "headerData":
					queryValue = CodingUtils.encode(Header.getHeaderJson());
					LogUtils.e(LOG_TAG + "headerData=" + queryValue);
					break;
				case "token":
					queryValue = payBeanParam.token;
					break;
				case "channelGroup":
					queryValue = channelGroup;
					break;
				default:
					validParams.add(param);
					LogUtils.w(LOG_TAG + "no handle param existingParams[" + i + "] =" + param);
					continue;
			}
			validParams.add(queryKey + "=" + Uri.encode(queryValue == null ? "" : queryValue));
		}

		if (validParams.isEmpty()) {
			LogUtils.e(LOG_TAG + "global has no valid params=" + payUrl);
			return payUrl;
		}
		String resultUrl = baseUrl + "?" + TextUtils.join("&", validParams) + fragment;
		// the query carries the user token, so only the base url is logged
		LogUtils.log(LOG_TAG + "resultUrl=" + baseUrl);
		return resultUrl;
	}
}
