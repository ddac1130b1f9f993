package com.wellevia.gateway.core.bean;

/**
 * SDK 错误阶段常量。
 * <p>
 * 用于标识错误发生在支付流程的哪个阶段，便于埋点与问题定位。
 */
public final class GwSdkErrorStage {

    /** 未知或未标注阶段。 */
    public static final String UNKNOWN = "UNKNOWN";

    /** 初始化连接阶段。 */
    public static final String INIT_CONNECT = "INIT_CONNECT";
    /** 初始化参数校验阶段。 */
    public static final String INIT_VALIDATE = "INIT_VALIDATE";
    /** 查询商品详情阶段。 */
    public static final String QUERY_PRODUCT = "QUERY_PRODUCT";
    /** 查询历史订单阶段。 */
    public static final String QUERY_PURCHASE = "QUERY_PURCHASE";
    /** 拉起支付界面阶段。 */
    public static final String LAUNCH_BILLING = "LAUNCH_BILLING";
    /** 支付回调更新阶段。 */
    public static final String PURCHASE_UPDATE = "PURCHASE_UPDATE";
    /** 提交网关校验阶段。 */
    public static final String SUBMIT_RECEIPT = "SUBMIT_RECEIPT";
    /** 消耗订单阶段。 */
    public static final String CONSUME = "CONSUME";

    /**
     * 工具类禁止实例化。
     */
    private GwSdkErrorStage() {
    }
}
