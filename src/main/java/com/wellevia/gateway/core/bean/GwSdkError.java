/*
 * Immutable error value that pairs an SDK error code with the raw code and message from the
 * billing platform, a stage label and a display message. Callers fill a Builder and call build(),
 * which copies the builder's values into final fields. Unset builder fields keep their defaults:
 * rawCode is RAW_CODE_NONE, stage is GwSdkErrorStage.UNKNOWN and both messages are empty strings.
 * The getters and toString only read those fields.
 */
package com.wellevia.gateway.core.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * GW SDK 错误模型。
 * <p>
 * 该类用于把计费平台的原始错误码与原始消息
 * 转换成 SDK 统一错误结构，并保存前台可消费的标准化错误信息：
 * 1) sdkCode：SDK 统一业务错误码；
 * 2) message：前台可展示消息；
 * 3) rawCode/rawMessage：平台或内部链路原始值，便于排查；
 * 4) stage：错误发生阶段（如 QUERY_PRODUCT、LAUNCH_BILLING）。
 * <p>
 * 注意：该类为不可变对象，通过 {@link Builder} 构造。
 */
public final class GwSdkError {

    /** 连接阶段：接入服务或校验环境失败。 */
    public static final int SDK_BILLING_CONNECT_FAILED = 40100;
    /** 连接阶段：设备/商店版本不支持当前接入能力。 */
    public static final int SDK_BILLING_CONNECT_NOT_SUPPORTED = 40101;
    /** 连接阶段：连接被错误或异常中断。 */
    public static final int SDK_BILLING_CONNECT_CLOSED = 40102;
    /** 商品查询阶段：主商品查询失败。 */
    public static final int SDK_BILLING_QUERY_PRODUCT_FAILED = 40110;
    /** 订单查询阶段：查询历史订单/待处理订单失败。 */
    public static final int SDK_BILLING_QUERY_PURCHASE_FAILED = 40111;
    /** 发起支付阶段：启动支付面板失败。 */
    public static final int SDK_BILLING_LAUNCH_FAILED = 40120;
    /** 支付结果阶段：支付过程失败。 */
    public static final int SDK_BILLING_PURCHASE_FAILED = 40121;
    /** 消耗阶段：消耗订单失败。 */
    public static final int SDK_BILLING_CONSUME_FAILED = 40130;
    public final static int SDK_UNKNOWN = 40000;                        // 未知错误
    public final static int SDK_SERVER_CONFIRM_FAILED = 40001;          // 服务端确认失败
    public final static int SDK_ILLEGAL_ARGUMENT = 40002;              // 参数错误
    public final static int SDK_RESULT_IS_EMPTY = 40003;               // 返回结果为空
    public final static int SDK_PURCHASE_CACHE_INCONSISTENT = 40004;   // 支付结果与本地缓存不一致
    public final static int SDK_PURCHASE_PENDING = 40005;               // 支付处理中，等待用户/支付平台完成

    /** 当未提供原始错误码时使用的占位码。 */
    public static final int RAW_CODE_NONE = 49999;
    /** 默认阶段值。 */
    private static final String DEFAULT_STAGE = GwSdkErrorStage.UNKNOWN;

    /** SDK 统一错误码。 */
    private final int sdkCode;
    /** 原始错误码（无原始码时为 {@link #RAW_CODE_NONE}）。 */
    private final int rawCode;
    /** 业务错误阶段。 */
    private final String stage;

    /** 标准化错误消息（可能为空字符串）。 */
    @NonNull
    private final String message;
    /** 原始错误消息（可能为空字符串）。 */
    @NonNull
    private final String rawMessage;



    /**
     * The constructor is private, so instances come only from Builder.build(). It copies the
     * builder's values at that moment, so later setter calls on the same builder do not change an
     * error that was already built.
     */
    private GwSdkError(@NonNull Builder builder) {
        this.sdkCode = builder.sdkCode;
        this.rawCode = builder.rawCode;
        this.stage = builder.stage;

        this.message = builder.message;
        this.rawMessage = builder.rawMessage;
    }

    /**
     * Each setter returns the same builder so calls can be chained. One builder can build several
     * errors, and each build takes a snapshot of its current values.
     */
    public static final class Builder {
        /**
         * sdkCode has no explicit default, so an error built without setSdkCode reports 0, not
         * SDK_UNKNOWN (40000).
         */
        private int sdkCode;
        private int rawCode = RAW_CODE_NONE;
        private String stage = DEFAULT_STAGE;

        @NonNull
        private String message = "";
        @NonNull
        private String rawMessage = "";


        /**
         * The stage is stored exactly as given, including null, so getStage can return null and
         * toString then prints "stage=null", unlike the two message setters.
         */
        public Builder setStage(String stage) {
            this.stage = stage;
            return this;
        }

        public Builder setSdkCode(int sdkCode) {
            this.sdkCode = sdkCode;
            return this;
        }

        public Builder setRawCode(int rawCode) {
            this.rawCode = rawCode;
            return this;
        }

        public Builder setMessage(@Nullable String message) {
            this.message = message == null ? "" : message;
            return this;
        }

        public Builder setRawMessage(@Nullable String rawMessage) {
            this.rawMessage = rawMessage == null ? "" : rawMessage;
            return this;
        }

        /**
         * 构建不可变 {@link GwSdkError} 对象。
         */
        @NonNull
        public GwSdkError build() {
            return new GwSdkError(this);
        }
    }


    /**
     * SDK 统一业务错误码对应的可识别消息文本。
     * @return 返回本地化/通用文本，不含原始细节。
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * 返回原始错误码。
     */
    public int getRawCode() {
        return rawCode;
    }

    /**
     * 返回原始错误文本。
     */
    @NonNull
    public String getRawMessage() {
        return rawMessage;
    }

    /**
     * 返回 SDK 统一错误码。
     */
    public int getSdkCode() {
        return sdkCode;
    }

    /**
     * 返回当前错误发生阶段。
     */
    public String getStage() {
        return stage;
    }

    /**
     * 返回便于日志排查的错误文本快照。
     */
    @Override
    @NonNull
    public String toString() {
        // Example: a builder given only sdkCode 40110, stage QUERY_PRODUCT and message "x" yields
        // "GwSdkError{sdkCode=40110, rawCode=49999, stage=QUERY_PRODUCT, message='x',
        // rawMessage=''}".
        return "GwSdkError{" +
                "sdkCode=" + sdkCode +
                ", rawCode=" + rawCode +
                ", stage=" + stage +
                ", message='" + message + '\'' +
                ", rawMessage='" + rawMessage + '\'' +
                '}';
    }

}
