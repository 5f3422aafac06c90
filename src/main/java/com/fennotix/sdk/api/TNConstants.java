/*
 * Gathers the SDK's shared constants: proxy package prefixes, key names for role reports and
 * payments, area codes, error statuses, event codes, ad-step and notice ids, and third-party bind
 * names. The nested classes are inner, not static, but their members are compile-time constants,
 * so callers read them as TNConstants.Area.US with no instance.
 */
package com.fennotix.sdk.api;

/**
 * SDK 基础常量类
 */
public class TNConstants {


    public static final String API_VERSION = "1.1.0";

    /**
     * TNApp appends ".TNAppProxy" to one of these prefixes and loads the result with
     * Class.forName. Renaming either string therefore breaks that lookup unless the proxy classes
     * move with it.
     */
    public static final String CH_CLASS_ENTER = "com.fennotix.sdk.inland";
    public static final String US_CLASS_ENTER = "com.fennotix.sdk.oversea";

    /**
     * 用户角色事件回报
     */
    public static final String SUBMIT_TYPE = "submitType";
    /**
     * 角色进入游戏
     */
    public static final String SUBMIT_TYPE_ENTER = "roleEnter";
    /**
     * 角色创建
     */
    public static final String SUBMIT_TYPE_CREATE = "roleCreate";
    /**
     * 角色升级
     */
    public static final String SUBMIT_TYPE_UPGRADE = "roleUpgrade";
    /**
     * 角色信息更新
     */
    public static final String SUBMIT_TYPE_UPDATE = "roleUpdate";

    /**
     * 服务器ID
     */
    public static final String SUBMIT_SERVER_ID = "serverId";
    /**
     * 服务器名称
     */
    public static final String SUBMIT_SERVER_NAME = "serverName";
    /**
     * 角色ID
     */
    public static final String SUBMIT_ROLE_ID = "roleId";
    /**
     * 角色名称
     */
    public static final String SUBMIT_ROLE_NAME = "roleName";
    /**
     * 角色等级
     */
    public static final String SUBMIT_ROLE_LEVEL = "roleLevel";
    /**
     * 游戏币余额
     */
    public static final String SUBMIT_BALANCE = "balance";
    /**
     * VIP等级
     */
    public static final String SUBMIT_VIP = "vip";
    /**
     * 工会名称
     */
    public static final String SUBMIT_PARTY_NAME = "partyName";
    /**
     * 角色创建时间
     */
    public static final String SUBMIT_CREATE_TIME = "createTime";
    /**
     * 角色升级时间
     */
    public static final String SUBMIT_UP_TIME = "upTime";
    /**
     * 预留字段
     */
    public static final String SUBMIT_EXT = "ext";
    /**
     * 上次角色名称
     */
    public static final String SUBMIT_LAST_ROLE_NAME = "lastRoleName";


    /**
     * These codes are matched against TNApiConfig.getSdkArea() with equals, so the match is exact
     * and case-sensitive. TNApp has no branch for TW, so a TW config loads the inland proxy.
     */
    public class Area {
        /**
         * 中国
         */
        public static final String CH = "ch";
        /**
         * 美国
         */
        public static final String US = "us";
        /**
         * 台湾
         */
        public static final String TW = "tw";
    }

    /**
     * Codes 10001 to 10006 run in sequence, and callers compare these ints directly.
     */
    public class ErrorStatus {
        public static final int SERVER_ERR = 10001;     // 服务端错误
        public static final int HTTP_ERR = 10002;       // HTTP请求错误
        public static final int CHANNEL_ERR = 10003;    // 渠道错误
        public static final int PARSE_ERR = 10004;      // 解析错误

        public static final int SDK_ERR = 10005;        // SDK内部错误
        public static final int USER_CANCEL = 10006;    // 用户取消
        public static final int ANTI_ADDICTION = 1007;  // 防沉迷体系
    }


    /**
     * Each result code is the check code followed by a two-digit suffix: 106 gives 10601 for
     * success and 10602 for failure.
     */
    public class Event {
        /**
         * obb 客户端回报点
         */
        public static final int SDK_OBB_CHECK = 106;

        /**
         * obb check成功
         */
        public static final int SDK_OBB_CHECK_SUCC = 10601;
        /**
         * obb check失败
         */
        public static final int SDK_OBB_CHECK_FAIL = 10602;
    }

    /**
     * The step numbers 1 to 4 follow the order of the opening-ad flow, from entering the ad to
     * receiving the reward.
     */
    public class AdsStep {
        /**
         * 开屏广告 进入广告开始
         */
        public static final int ADS_PAGE_OPEN = 1;

        /**
         * 开屏广告 打开广告入口
         */
        public static final int ADS_ENTRANCE_CLICK = 2;

        /**
         * 开屏广告 打开广告
         */
        public static final int ADS_OPEN = 3;

        /**
         * 开屏广告 广告奖励
         */
        public static final int ADS_REWARD = 4;
    }


    /**
     * Entry-point ids 1 to 4, with EXT held in reserve.
     */
    public class Notice {
        /**
         * 登陆公告入口
         */
        public static final int LOGIN = 1;


        /**
         * 充值公告入口
         */
        public static final int GAME = 2;


        /**
         * 提问小助手入口
         */
        public static final int QUESTION = 3;

        /**
         * 预备公告入口
         */
        public static final int EXT = 4;
    }


    /**
     * 绑定第三方 平台
     */
    public static final String BIND_TW = "bind_twitter";

    /**
     * The bind keys share the "bind_" prefix, and BIND_ALL sits beside the three single-platform
     * keys.
     */
    public static final String BIND_FB = "bind_facebook";
    public static final String BIND_GP = "bind_googlePlay";
    public static final String BIND_ALL = "bind_all";


    /** 支付常量 START */
    public static final String PAY_GOODS_ID = "payGoodsId";
    /**
     * Every payment key carries a "pay" prefix, which keeps it apart from the matching role-report
     * key. For example, PAY_ROLE_ID is "payRoleId" while SUBMIT_ROLE_ID is "roleId", so both can
     * sit in one map.
     */
    public static final String PAY_MONEY = "payMoney";
    public static final String PAY_ORDER_ID = "payOrderId";
    public static final String PAY_EXT = "payExt";

    public static final String PAY_ORDER_NAME = "payOrderName";



    /**
     * The server and role keys below mirror the SUBMIT_ keys above, one for one, under the pay
     * prefix.
     */
    public static final String PAY_RATE = "payRate";
    public static final String PAY_SERVER_ID = "payServerId";
    public static final String PAY_SERVER_NAME = "payServerName";
    public static final String PAY_ROLE_ID = "payRoleId";
    public static final String PAY_ROLE_NAME = "payRoleName";
    public static final String PAY_ROLE_LEVEL = "payRoleLevel";
    public static final String PAY_ROLE_BALANCE = "payRoleBalance";
    public static final String PAY_ROLE_VIP = "payRoleVip";


    /**
     * 线下测试方案
     */
    public static final String PAY_TEST_EV = "payTestEv";
    /** 支付常量 END */
}
