/*
 * Collects the list page sizes, the long-connection address and the request addresses of every
 * feature area, grouped under the Chinese section headings, plus an annotation type that limits a
 * page-transition value to 1, 2 or 3. That annotation has source retention, so it is checked only
 * by the build tools and is gone at run time. Every field is static final, so each address is
 * fixed once the class is initialized, and changing a Config prefix afterwards does not change any
 * of them. The FanJian groups use Config.FANJIAN_HOME_PRE, and every group after them uses
 * Config.REQ_URL_REQ. Several fields in different groups have near-identical names but different
 * paths, so choose them by path, not by name.
 */
package com.melvodor.client.android.data;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Request addresses and shared values. The addresses are built from the Config prefixes when this
 * class is first loaded, so Config.initConfig() must have run before anything reads them: the
 * appserver ones join Config.REQ_URL_REQ and a path with a leading slash, the FanJian ones join
 * Config.FANJIAN_HOME_PRE (which ends in a slash) and a path without one.
 */
public class Constant {

    /* 翻页动画类型 (PageTransformer), 取 1、2、3 */
    @IntDef({1, 2, 3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    /* 分页 */
    public static final int PAGE_SIZE = 20;
    /**
     * Half of PAGE_SIZE, 10 against 20; the two are separate literals, so changing one does not
     * change the other.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    /* 长连接服务器 */
    public static final String LONG_CONNECT = Config.WAN_REQ;

    /* FanJian 用户 */
    public static final String REQ_LOGIN_ALL_FJ = Config.FANJIAN_HOME_PRE + "user/login/loginAll";
    /**
     * Register and password recovery sit under the same user/ parent as the login address above
     * and use the same FanJian prefix.
     */
    public static final String REQ_REGIST_FJ = Config.FANJIAN_HOME_PRE + "user/register/regist";
    public static final String FIND_PWD_FJ = Config.FANJIAN_HOME_PRE + "user/password/find";
    /**
     * GET_CAPTCHA in the 用户 group ends in the same captcha/send, but it sits under /member/ and
     * uses the other prefix, so the two fields give different addresses.
     */
    public static final String GET_CAPTCHA_FJ = Config.FANJIAN_HOME_PRE + "user/captcha/send";

    /* FanJian app */
    public static final String FANJIAN_APP_VERSION = Config.FANJIAN_HOME_PRE + "app/appManager/getVersionInfo";
    /**
     * home/pageInfo, home/personal and home/recommend differ only in their last segment under
     * home/.
     */
    public static final String FANJIAN_HOME_PAGE_INFO = Config.FANJIAN_HOME_PRE + "home/pageInfo";
    public static final String FANJIAN_HOME_PERSONAL = Config.FANJIAN_HOME_PRE + "home/personal";
    public static final String FANJIAN_HOME_RECOMMEND = Config.FANJIAN_HOME_PRE + "home/recommend";
    /**
     * The upload-token address is built from the FanJian prefix like its neighbours, not from
     * REQ_URL_REQ.
     */
    public static final String FANJIAN_QINIU_GET_UPTOKEN = Config.FANJIAN_HOME_PRE + "qiniu/getUpToken";

    /* FanJian 消息 */
    public static final String FANJIAN_MESSAGE_QUERY = Config.FANJIAN_HOME_PRE + "message/conversation/query";
    /**
     * Create and delete share the message/conversation/ parent with FANJIAN_MESSAGE_QUERY.
     * FANJIAN_MESSAGE_ADD and FANJIAN_MESSAGE_QUERY_LIST drop the conversation segment, so they
     * are separate addresses and not variants of the conversation ones.
     */
    public static final String FANJIAN_MESSAGE_CREATE = Config.FANJIAN_HOME_PRE + "message/conversation/create";
    public static final String FANJIAN_MESSAGE_DELETE = Config.FANJIAN_HOME_PRE + "message/conversation/delete";
    public static final String FANJIAN_MESSAGE_ADD = Config.FANJIAN_HOME_PRE + "message/add";
    public static final String FANJIAN_MESSAGE_QUERY_LIST = Config.FANJIAN_HOME_PRE + "message/queryList";

    /* FanJian 停车 */
    public static final String FANJIAN_PARK_GET_LOCATIONS = Config.FANJIAN_HOME_PRE + "park/getLocations";
    /**
     * Every park address is a direct child of park/; price type, price option, cards and pay
     * differ only in their last segment.
     */
    public static final String FANJIAN_PARK_GET_PRICE_TYPE = Config.FANJIAN_HOME_PRE + "park/getPriceType";
    public static final String FANJIAN_PARK_GET_PRICE_OPTION = Config.FANJIAN_HOME_PRE + "park/getPriceOption";
    public static final String FANJIAN_PARK_GET_CARDS = Config.FANJIAN_HOME_PRE + "park/getCards";
    public static final String FANJIAN_PARK_PAY = Config.FANJIAN_HOME_PRE + "park/pay";

    /* FanJian 宽带 */
    public static final String FANJIAN_BROADBAND_IS_PAIED = Config.FANJIAN_HOME_PRE + "broadband/isPaid";
    /**
     * The broadband group has the same shape as the park group, so FANJIAN_BROADBAND_PAY and
     * FANJIAN_PARK_PAY differ only in the broadband/ or park/ segment.
     */
    public static final String FANJIAN_BROADBAND_GET_ALL = Config.FANJIAN_HOME_PRE + "broadband/getAll";
    public static final String FANJIAN_BROADBAND_GET_PRICE_OPTION = Config.FANJIAN_HOME_PRE + "broadband/getPriceOption";
    public static final String FANJIAN_BROADBAND_PAY = Config.FANJIAN_HOME_PRE + "broadband/pay";

    /* FanJian 实名认证 */
    public static final String FANJIAN_GET_IS_CERT = Config.FANJIAN_HOME_PRE + "user/cert/isCert";
    /**
     * The three face-check addresses sit under user/cert/ with FANJIAN_GET_IS_CERT:
     * getFaceBizToken, getFaceResult and getFaceCardResult are three separate paths.
     */
    public static final String FANJIAN_GET_FACE_BIZTOKEN = Config.FANJIAN_HOME_PRE + "user/cert/getFaceBizToken";
    public static final String FANJIAN_GET_FACE_RESULT = Config.FANJIAN_HOME_PRE + "user/cert/getFaceResult";
    public static final String FANJIAN_GET_FACE_CARD_RESULT = Config.FANJIAN_HOME_PRE + "user/cert/getFaceCardResult";

    /* FanJian 门禁 */
    public static final String FANJIAN_GET_OPEN_DOOR_DATA = Config.FANJIAN_HOME_PRE + "door/getOpenDoorData";
    /**
     * Differs from GET_QR_AUTH_DATA in the 门禁 group in both prefix and path: door/getQrAuthData
     * here, against /door/qrAuthData there.
     */
    public static final String GET_QR_AUTH_DATA_FJ = Config.FANJIAN_HOME_PRE + "door/getQrAuthData";

    /* FanJian 支付 */
    public static final String FANJIAN_CREATE_ORDER = Config.FANJIAN_HOME_PRE + "order/create";
    /**
     * FanJian orders use order/create and order/appPay. The 支付 group has its own CREATE_ORDER at
     * /pay/createOrder, so the two create-order fields are not interchangeable.
     */
    public static final String FANJIAN_APP_PAY = Config.FANJIAN_HOME_PRE + "order/appPay";

    /* FanJian 地图找房 */
    public static final String GET_ROOM_LOCATIONS = Config.FANJIAN_HOME_PRE + "house/map/getRoomLocations";
    /**
     * The three map addresses share house/map/; getRoomLocations, getFocusRooms and getRooms
     * differ only in that last segment.
     */
    public static final String GET_FOCUS_ROOMS = Config.FANJIAN_HOME_PRE + "house/map/getFocusRooms";
    public static final String GET_ROOMS = Config.FANJIAN_HOME_PRE + "house/map/getRooms";

    /* 用户 */
    public static final String REQ_PWD = Config.REQ_URL_REQ + "/member/password/modify";
    /**
     * REQ_RESET_PWD and REQ_RESET_PWD_2 differ only in the _V2 suffix of the path. RESET_PWD in
     * the 钱包 group, despite the similar name, is /wallet/payPwd/reset.
     */
    public static final String REQ_RESET_PWD = Config.REQ_URL_REQ + "/member/password/reset";
    public static final String REQ_RESET_PWD_2 = Config.REQ_URL_REQ + "/member/password/reset_V2";
    public static final String GET_CAPTCHA = Config.REQ_URL_REQ + "/member/captcha/send";
    /**
     * CHECK_CAPTCHA and VALIDATE_CAPTCHA sit side by side under /member/captcha/ but end in check
     * and validate, so they are two distinct addresses.
     */
    public static final String CHECK_CAPTCHA = Config.REQ_URL_REQ + "/member/captcha/check";
    public static final String VALIDATE_CAPTCHA = Config.REQ_URL_REQ + "/member/captcha/validate";
    public static final String REQ_CENTER_INFO = Config.REQ_URL_REQ + "/member/memberAccount/centerInfo";
    /**
     * Both this and REGISTER_CONSUMMATE_MEMBER_INFO sit under /member/memberAccount/ with the
     * centre-info address above them.
     */
    public static final String CHECK_NAME_HAS_CHANGED = Config.REQ_URL_REQ + "/member/memberAccount/checkNameHasChanged";
    public static final String REGISTER_CONSUMMATE_MEMBER_INFO = Config.REQ_URL_REQ + "/member/memberAccount/consummateMemberInfo";
    public static final String SEL_REAL_APPROVE = Config.REQ_URL_REQ + "/member/memberAccount/realApprove";
    public static final String GET_ALL_TAGS = Config.REQ_URL_REQ + "/member/tag/getAllTags";
    public static final String CHECK_POST_INFO = Config.REQ_URL_REQ + "/member/post/checkPostInfo";
    public static final String SAVE_POST_INFO = Config.REQ_URL_REQ + "/member/post/savePostInfo";
    public static final String BIND_OPEN_LIST = Config.REQ_URL_REQ + "/member/openUser/bindList";
    /**
     * Binding and unbinding sit under /member/openUser/ beside BIND_OPEN_LIST and differ only in
     * the last segment.
     */
    public static final String BIND_OPEN_USER = Config.REQ_URL_REQ + "/member/openUser/bind";
    public static final String UNBIND_OPEN_USER = Config.REQ_URL_REQ + "/member/openUser/unbind";
    public static final String MEMBERCARDSERVICE = Config.REQ_URL_REQ + "/member/memberCard/service";
    public static final String CARD_DETAIL = Config.REQ_URL_REQ + "/member/memberCard/detail";
    /**
     * The deposit check and refund share /member/memberCard/ with the card service and detail
     * addresses.
     */
    public static final String CHECK_HAS_DEPOSIT = Config.REQ_URL_REQ + "/member/memberCard/checkHasDeposit";
    public static final String REFUNDDEPOSIT = Config.REQ_URL_REQ + "/member/memberCard/refundDeposit";
    public static final String MEDAL = Config.REQ_URL_REQ + "/member/medal/list";
    public static final String INTEGRAL_HISTORY = Config.REQ_URL_REQ + "/member/integral/history";
    public static final String MAIN_LINE_TASK = Config.REQ_URL_REQ + "/member/task/mainLine";
    public static final String TODAY_TASK = Config.REQ_URL_REQ + "/member/task/today";
    /**
     * The share task address sits under /member/task/, while REQ_SHARE below is
     * /member/share/shareSuccess, so the two are separate addresses.
     */
    public static final String SHAREAPPTASKGETPOINT = Config.REQ_URL_REQ + "/member/task/shareAppGetPoint";
    public static final String REQ_SHARE = Config.REQ_URL_REQ + "/member/share/shareSuccess";
    public static final String SHARE_RED_ENVELOPES_CALL_BACK = Config.REQ_URL_REQ + "/member/redEnvelopes/shareCallBack";
    public static final String LUCKY_DRAW = Config.REQ_URL_REQ + "/member/luckyDraw/draw";
    public static final String FAVORITE = Config.REQ_URL_REQ + "/member/favorite";
    /**
     * FAVORITE is exactly the start of this value: /member/favorite followed by /cancel. Appending
     * "/cancel" to FAVORITE gives the same string as this field.
     */
    public static final String FAVORITEPOST = Config.REQ_URL_REQ + "/member/favorite/cancel";

    /* 应用 */
    public static final String APP_VERSION = Config.REQ_URL_REQ + "/mobile/app/versionInfo?type=";
    /**
     * Unlike APP_VERSION above, whose value ends in "?type=" so a caller appends the type right
     * after it, this value has no query part.
     */
    public static final String GET_CURRENT_VERSION = Config.REQ_URL_REQ + "/app/version/current";
    public static final String AGREEMENT = Config.REQ_URL_REQ + "/app/agreement";
    public static final String SUBSIDY_POLICY = Config.REQ_URL_REQ + "/app/subsidyPolicy";
    public static final String APP_FEEDBACK = Config.REQ_URL_REQ + "/app/feedback/submit";
    public static final String GET_FEEDBACK_LIST = Config.REQ_URL_REQ + "/app/feedback/list";
    public static final String APPMESSAGEDETAIL = Config.REQ_URL_REQ + "/app/message/detail";
    /**
     * The exception upload and the two track reports all sit under /app/.
     */
    public static final String UPLOAD_EXCEPTION = Config.REQ_URL_REQ + "/app/exception/upload";
    public static final String TRACK_REPORT_ITEM = Config.REQ_URL_REQ + "/app/track/reportItem";
    public static final String TRACK_REPORT_CHANNEL = Config.REQ_URL_REQ + "/app/track/reportChannel";
    public static final String STATISTICS = Config.REQ_URL_REQ + "/app/statistics/visit";
    public static final String STATISTICS_AD = Config.REQ_URL_REQ + "/app/statistics/ad";
    /**
     * Listed in the 应用 group, but its path is under /member/raffle/, beside LUCKY_DRAW's
     * /member/luckyDraw/, and not under /app/.
     */
    public static final String IS_OPEN_RAFFLE = Config.REQ_URL_REQ + "/member/raffle/isOpen";
    public static final String GET_SENSITIVEWORD_LIST = Config.REQ_URL_REQ + "/app/sensitiveWord/list";
    public static final String GET_STATIC_DATA = Config.REQ_URL_REQ + "/app/staticData";
    public static final String DAILY_QUOTES = Config.REQ_URL_REQ + "/app/dailyQuotes";
    /**
     * The version suffix is part of the path string, here _V101, and _V105 and _V4 on the next two
     * fields. Moving to another version means a changed literal or a new field, not a parameter.
     */
    public static final String START_INDEX_V101 = Config.REQ_URL_REQ + "/app/startIndex_V101";
    public static final String MAIN_LIST_V105 = Config.REQ_URL_REQ + "/app/main/list_V105";
    public static final String MAIN_COUNT_V4 = Config.REQ_URL_REQ + "/app/main/count_V4";
    public static final String GET_APP_SHORTCUTS_INITIATE_MODE = Config.REQ_URL_REQ + "/app/shortcuts/initiateMode";
    public static final String GET_APP_SERVICES = Config.REQ_URL_REQ + "/app/service/list";
    public static final String SERVICE_CATEGORY = Config.REQ_URL_REQ + "/app/service/category";
    public static final String FIND_SERVICES = Config.REQ_URL_REQ + "/app/service/find";
    /**
     * Despite the generic name, this is only the channel list, /app/channel/list.
     */
    public static final String GET_LIST = Config.REQ_URL_REQ + "/app/channel/list";
    public static final String SEARCH = Config.REQ_URL_REQ + "/app/search";
    public static final String SCAN_CODE = Config.REQ_URL_REQ + "/app/scanCode";
    public static final String GET_CITY = Config.REQ_URL_REQ + "/app/region/city";
    public static final String GET_REGION_LIST = Config.REQ_URL_REQ + "/app/region/list";

    /* 圈子 */
    public static final String FEED_NEWS_LIST = Config.REQ_URL_REQ + "/circle/feed/newsList";
    public static final String FEED_DETAIL = Config.REQ_URL_REQ + "/circle/feed/detail";
    public static final String FEED_LIKE = Config.REQ_URL_REQ + "/circle/feed/like";
    /**
     * Only the reply address carries a version suffix in this run of /circle/feed/ fields.
     */
    public static final String FEED_REPLY_V2 = Config.REQ_URL_REQ + "/circle/feed/reply_V2";
    public static final String DEL_FEED = Config.REQ_URL_REQ + "/circle/feed/delete";
    public static final String DEL_FEED_REPLY = Config.REQ_URL_REQ + "/circle/feed/deleteReply";
    public static final String SET_TOP = Config.REQ_URL_REQ + "/circle/feed/setTop";
    public static final String WHISTLEBLOWING = Config.REQ_URL_REQ + "/circle/feed/report";
    public static final String GET_COUNT = Config.REQ_URL_REQ + "/circle/feed/count";
    /**
     * The three "my" message lists share /circle/message/ and end in likeMe, replyMe and atMe.
     */
    public static final String LIKE_MY = Config.REQ_URL_REQ + "/circle/message/likeMe";
    public static final String REPLY_MY = Config.REQ_URL_REQ + "/circle/message/replyMe";
    public static final String AT_MY = Config.REQ_URL_REQ + "/circle/message/atMe";
    public static final String AT_MEMBER_LIST = Config.REQ_URL_REQ + "/circle/member/atList";
    public static final String CIRCLE_MEMBER_INFO = Config.REQ_URL_REQ + "/circle/member/info";
    public static final String CIRCLE_MEMBER_FEEDS = Config.REQ_URL_REQ + "/circle/member/feeds";
    public static final String CIRCLE_MEMBER_ALBUM = Config.REQ_URL_REQ + "/circle/member/album";
    public static final String MEMBER_SETTLE_INFO = Config.REQ_URL_REQ + "/circle/member/settleInfo";
    /**
     * Adding and removing follow members under /circle/attention/. ATTENTION and CANCEL_ATTENTION
     * in the 企业 group follow enterprises under /enterprise/attention/ instead.
     */
    public static final String ATTENTION_MEMBER = Config.REQ_URL_REQ + "/circle/attention/add";
    public static final String REMOVE_ATTENTION = Config.REQ_URL_REQ + "/circle/attention/remove";
    public static final String MY_ATTENTION = Config.REQ_URL_REQ + "/circle/attention/myAttention";
    public static final String ATTENTION_ME = Config.REQ_URL_REQ + "/circle/attention/attentionMe";
    public static final String FRIEND_RECOMMEND = Config.REQ_URL_REQ + "/circle/friend/recommend";
    public static final String MAIL_LIST_FRIEND = Config.REQ_URL_REQ + "/circle/friend/mailList";
    public static final String GROUP_TYPE_LIST = Config.REQ_URL_REQ + "/circle/group/typeList";
    /**
     * GROUP_MY_GROUP ends in myGroup and MY_GROUP_LIST ends in myList, both under /circle/group/,
     * so the two "my group" fields give different addresses.
     */
    public static final String GROUP_MY_GROUP = Config.REQ_URL_REQ + "/circle/group/myGroup";
    public static final String GROUP_GROUP_LIST = Config.REQ_URL_REQ + "/circle/group/list";
    public static final String MY_GROUP_LIST = Config.REQ_URL_REQ + "/circle/group/myList";
    public static final String GROUP_GROUP_DETAIL = Config.REQ_URL_REQ + "/circle/group/detail";
    public static final String GROUP_INFO = Config.REQ_URL_REQ + "/circle/group/info";
    public static final String GROUP_GROUP_JOIN = Config.REQ_URL_REQ + "/circle/group/join";
    public static final String GROUP_LEAVE = Config.REQ_URL_REQ + "/circle/group/leave";
    public static final String GROUP_MEMBERS = Config.REQ_URL_REQ + "/circle/group/members";
    public static final String GROUP_PUBLISH_V1 = Config.REQ_URL_REQ + "/circle/group/publish_V1";
    /**
     * Listed with the circle fields, but its path is /mobile/android/entry/detail, outside
     * /circle/.
     */
    public static final String ENTRYDETAIL = Config.REQ_URL_REQ + "/mobile/android/entry/detail";

    /* 活动 */
    public static final String EVENT_LIST_V04 = Config.REQ_URL_REQ + "/campaign/list_V04";
    /**
     * The campaign addresses use /campaign/ directly, with no section word in between, unlike most
     * groups here.
     */
    public static final String EVENT_TYPE_LIST = Config.REQ_URL_REQ + "/campaign/typeList";
    public static final String COMPAIGN_DETAIL = Config.REQ_URL_REQ + "/campaign/detail";
    public static final String CREATECAMPAIGN = Config.REQ_URL_REQ + "/campaign/create";
    public static final String CANCELCAMPAGIN = Config.REQ_URL_REQ + "/campaign/cancel";
    public static final String MY_CAMPAIGN = Config.REQ_URL_REQ + "/campaign/myCampaign";
    public static final String REGISTRATION = Config.REQ_URL_REQ + "/campaign/registration";
    public static final String SIGN_MEMBER = Config.REQ_URL_REQ + "/campaign/signMember";
    public static final String MEMBER_LIST = Config.REQ_URL_REQ + "/campaign/memberList";
    public static final String REJOIN_GROUP_CHAT = Config.REQ_URL_REQ + "/campaign/rejoinGroupChat";
    /**
     * The campaign order addresses add an order/ level under /campaign/ for list, detail and
     * cancel.
     */
    public static final String CAMPAIGN_ORDER_LIST = Config.REQ_URL_REQ + "/campaign/order/list";
    public static final String CAMPAIGN_ORDER_DETAIL = Config.REQ_URL_REQ + "/campaign/order/detail";
    public static final String CAMPAIGN_ORDER_CANCEL = Config.REQ_URL_REQ + "/campaign/order/cancel";
    /**
     * The only value in this group that ends in a .jsp page name, under /mobile/campaign/.
     */
    public static final String TO_APPLY_JSP = Config.REQ_URL_REQ + "/mobile/campaign/toApply.jsp";

    /* 悬赏问答 */
    public static final String CROWDSOURCE_LIST_V101 = Config.REQ_URL_REQ + "/crowdsource/reward/list_V101";
    /**
     * The list and detail addresses both carry _V101, while the others in this group have no
     * suffix.
     */
    public static final String CROWDSOURCE_DETAIL_V101 = Config.REQ_URL_REQ + "/crowdsource/reward/detail_V101";
    public static final String PUBLIC_INFO = Config.REQ_URL_REQ + "/crowdsource/reward/publish";
    public static final String MEMBER_CROWDSOURCE_REWARD = Config.REQ_URL_REQ + "/crowdsource/reward/memberReward";
    public static final String DISTRIBUTE_REWARD = Config.REQ_URL_REQ + "/crowdsource/reward/distribute";
    public static final String GET_REWARD_ALLOCATION_LIST = Config.REQ_URL_REQ + "/crowdsource/reward/allocationList";
    public static final String PAY_REWARD_SEE_ANSWER = Config.REQ_URL_REQ + "/crowdsource/reward/paySeeAnswer";
    /**
     * walletPublish is a separate path from publish in PUBLIC_INFO above, both under
     * /crowdsource/reward/.
     */
    public static final String WALLET_PUBCROWDSOURCE = Config.REQ_URL_REQ + "/crowdsource/reward/walletPublish";
    public static final String ANSWER_DETAIL = Config.REQ_URL_REQ + "/crowdsource/answer/detail";
    /**
     * REPLY is the answer reply under /crowdsource/answer/, not the feed reply FEED_REPLY_V2 under
     * /circle/feed/.
     */
    public static final String REPLY = Config.REQ_URL_REQ + "/crowdsource/answer/reply";
    public static final String REWARD_LIKE = Config.REQ_URL_REQ + "/crowdsource/answer/like";
    public static final String TIP_OFFS = Config.REQ_URL_REQ + "/crowdsource/answer/tipOffs";

    /* 需求/服务商 */
    public static final String DEMAND_V101 = Config.REQ_URL_REQ + "/demand/list_V101";
    /**
     * DETAIL_V101 is the demand detail only; the reward detail is CROWDSOURCE_DETAIL_V101 under
     * /crowdsource/reward/.
     */
    public static final String DETAIL_V101 = Config.REQ_URL_REQ + "/demand/detail_V101";
    public static final String GET_ALL_ONE_ITEM_AND_STATUS = Config.REQ_URL_REQ + "/demand/allOneItemAndStatus";
    public static final String DEMAND_REGISTERED = Config.REQ_URL_REQ + "/demand/registered";
    public static final String PUBLISHDEMAND = Config.REQ_URL_REQ + "/demand/publish";
    /**
     * distance and myDistance both sit under /demand/ and differ only in the "my" prefix of the
     * last segment.
     */
    public static final String DEMENDDISTANCE = Config.REQ_URL_REQ + "/demand/distance";
    public static final String MY_DEMEND_DISTANCE = Config.REQ_URL_REQ + "/demand/myDistance";
    public static final String MY_PUBLISH_DEMAND = Config.REQ_URL_REQ + "/demand/myPublish";
    public static final String MY_DEMAND_DETAIL = Config.REQ_URL_REQ + "/demand/myDetail";
    public static final String MY_DEMAND_COMMON = Config.REQ_URL_REQ + "/demand/myCommon";
    public static final String MY_ACCEPT_DEMAND = Config.REQ_URL_REQ + "/demand/myAccept";
    public static final String MY_ACCEPT_DETAIL = Config.REQ_URL_REQ + "/demand/myAcceptDetail";
    public static final String BRAND = Config.REQ_URL_REQ + "/demand/brand";
    /**
     * Filed in the demand group but built on /facilitator/. PRODUCT_DETAIL below is
     * /facilitator/product/detail, a different address from PRODUCT_DETAIL_V101 and
     * PRODUCT_DETAIL_V102 under /product/.
     */
    public static final String FACILITATOR = Config.REQ_URL_REQ + "/facilitator/list";
    public static final String PRODUCT_DETAIL = Config.REQ_URL_REQ + "/facilitator/product/detail";

    /* 创业大赛 */
    public static final String INDEX = Config.REQ_URL_REQ + "/match/index";
    /**
     * The INDEX_ fields name /match/ paths; INDEX itself is /match/index and the others sit beside
     * it, not under it.
     */
    public static final String INDEX_NEWS = Config.REQ_URL_REQ + "/match/news";
    public static final String INDEX_NEWS_DETAIL = Config.REQ_URL_REQ + "/match/newsDetail";
    public static final String INDEX_APPLYPROJECTS = Config.REQ_URL_REQ + "/match/applyProjects";
    public static final String INDEX_MYAPPLY = Config.REQ_URL_REQ + "/match/myApply";
    public static final String APPLY = Config.REQ_URL_REQ + "/match/apply";
    public static final String APPLY_DETAIL = Config.REQ_URL_REQ + "/match/applyDetail";
    public static final String GET_EDUCATION = Config.REQ_URL_REQ + "/match/education";
    public static final String GET_PROJECT_DOMAINS = Config.REQ_URL_REQ + "/match/projectDomains";
    public static final String GET_PROJECT_PHASES = Config.REQ_URL_REQ + "/match/projectPhases";
    public static final String GET_TRADE = Config.REQ_URL_REQ + "/match/trade";
    /**
     * Listing, detail and voting share /match/vote/.
     */
    public static final String VOTE_LIST = Config.REQ_URL_REQ + "/match/vote/list";
    public static final String VOTE_DETAIL = Config.REQ_URL_REQ + "/match/vote/detail";
    public static final String VOTE_VOTE = Config.REQ_URL_REQ + "/match/vote/vote";

    /* 场地/空间 */
    public static final String GET_CITY_LOCATION_LIST = Config.REQ_URL_REQ + "/location/cityLocationList";
    /**
     * GET_LOCATION_LIST and GET_LOCATIONLIST_V101 differ only in the _V101 suffix of the path, and
     * listByCity is a third, separate address.
     */
    public static final String GET_LOCATION_LIST = Config.REQ_URL_REQ + "/location/list";
    public static final String GET_LOCATIONLIST_V101 = Config.REQ_URL_REQ + "/location/list_V101";
    public static final String GET_LOCATION_LIST_BY_CITY = Config.REQ_URL_REQ + "/location/listByCity";
    public static final String SITE_GET_CITYS = Config.REQ_URL_REQ + "/location/getCitys";
    public static final String QUERY_MEMBER_SETTLED_LOCATION = Config.REQ_URL_REQ + "/location/memberSettled";
    public static final String COMMUNITY_MANAGER = Config.REQ_URL_REQ + "/location/communityManager/list";
    public static final String GET_COMMUNITY_MANAGER = Config.REQ_URL_REQ + "/location/communityManager/get";
    public static final String AGENT_LIST = Config.REQ_URL_REQ + "/location/agent/list";
    /**
     * The space detail and specific detail are sibling paths under /space/.
     */
    public static final String SPACES_DETAIL = Config.REQ_URL_REQ + "/space/detail";
    public static final String SPACE_SPECIFIC_DETAIL = Config.REQ_URL_REQ + "/space/specificDetail";
    public static final String MY_STAY_SPACE = Config.REQ_URL_REQ + "/space/myStay";
    public static final String GET_HOUSE_TYPE_LIST = Config.REQ_URL_REQ + "/space/houseType/list";
    public static final String GET_LOCATION_COMMUNITY_TEAM_LIST = Config.REQ_URL_REQ + "/space/communityTeam/list";
    public static final String GET_RECENT_ACTIVITY_LIST = Config.REQ_URL_REQ + "/space/recentActivity/list";
    public static final String GET_RENT_LOCATION_DETAIL = Config.REQ_URL_REQ + "/space/rent/locationDetail";
    public static final String SHORT_RENT_ORDER = Config.REQ_URL_REQ + "/space/rent/shortRentOrder";
    public static final String SHORT_ORDER_DETAIL = Config.REQ_URL_REQ + "/space/rent/shortOrderDetail";
    /**
     * The short-rent wallet pay is /space/rent/walletPay. WALLET_PAY in the 支付 group is
     * /pay/walletPay, a different address.
     */
    public static final String SHORT_WALLET_PAY = Config.REQ_URL_REQ + "/space/rent/walletPay";
    public static final String MOBILE_OFFICE_LIST = Config.REQ_URL_REQ + "/space/mobileOffice/list";

    /* 会议室 */
    public static final String MEETING_LIST = Config.REQ_URL_REQ + "/meeting/list";
    public static final String GET_MEETINGS = Config.REQ_URL_REQ + "/meeting/getMeetings";
    /**
     * The per-day status sits directly under /meeting/, while cancel, enter and exit sit under
     * /meeting/order/.
     */
    public static final String MEETING_STATUS_DAY = Config.REQ_URL_REQ + "/meeting/statusDay";
    public static final String MEETING_SUBMIT = Config.REQ_URL_REQ + "/meeting/submit";
    public static final String MEETING_ORDER_LIST = Config.REQ_URL_REQ + "/meeting/order/list";
    public static final String MEETING_CANCEL = Config.REQ_URL_REQ + "/meeting/order/cancel";
    public static final String MEETING_ENTER = Config.REQ_URL_REQ + "/meeting/order/enter";
    public static final String MEETING_EXIT = Config.REQ_URL_REQ + "/meeting/order/exit";
    public static final String RESERVE_DETAIL = Config.REQ_URL_REQ + "/meeting/reserve/detail";
    /**
     * The three reserve addresses share /meeting/reserve/.
     */
    public static final String RESERVE_ID = Config.REQ_URL_REQ + "/meeting/reserve/reserveId";
    public static final String SUBMIT_RESERVE = Config.REQ_URL_REQ + "/meeting/reserve/submit";
    public static final String MEET_FUND = Config.REQ_URL_REQ + "/meeting/fund";
    public static final String BAG_PREMISSION = Config.REQ_URL_REQ + "/meeting/bagPermission";

    /* 公寓 */
    public static final String GET_LODGING_DETAIL = Config.REQ_URL_REQ + "/lodging/detail";
    public static final String GET_HOUSE_TYPE_BY_LODGING_ID = Config.REQ_URL_REQ + "/lodging/houseTypes";
    /**
     * Same as the field above with _V2 appended to the path. GET_HOUSE_TYPE_LIST in the 场地 group
     * is /space/houseType/list, which is not a lodging address.
     */
    public static final String GET_HOUSE_TYPE_BY_LODGING_ID2 = Config.REQ_URL_REQ + "/lodging/houseTypes_V2";
    public static final String GET_HOUSE_TYPE_DETAIL = Config.REQ_URL_REQ + "/lodging/houseTypeDetail";
    public static final String RESERVATION_V2 = Config.REQ_URL_REQ + "/lodging/reservation_V2";
    public static final String GET_LODGING_ORDER_BILL_LIST = Config.REQ_URL_REQ + "/lodging/order/billList";
    public static final String BILL_DETAIL = Config.REQ_URL_REQ + "/lodging/order/billDetail";
    public static final String GET_DEPOSIT_DETAIL = Config.REQ_URL_REQ + "/lodging/order/depositDetail";
    /**
     * This address sits under /lodging/order/. ENTERPRISE_WALLET_PAY in the 支付 group, despite the
     * near-identical name, is /pay/enterpriseWalletPay.
     */
    public static final String ENTER_PRISE_WALLET_PAY = Config.REQ_URL_REQ + "/lodging/order/enterpriseWalletPay";

    /* 访客 */
    public static final String ADD_ENTERTRACE = Config.REQ_URL_REQ + "/visitor/addEnterTrace";
    public static final String INVITATION_LIST = Config.REQ_URL_REQ + "/visitor/invitationList";
    public static final String CANCEL_GUEST = Config.REQ_URL_REQ + "/visitor/cancelGuest";
    /**
     * The SMS and WeChat invitations are sibling paths under /visitor/; the field names carry
     * _AND_SUBMIT, but the paths do not.
     */
    public static final String INVITE_BY_SMS_AND_SUBMIT = Config.REQ_URL_REQ + "/visitor/inviteBySms";
    public static final String INVITE_BY_WX_AND_SUBMIT = Config.REQ_URL_REQ + "/visitor/inviteByWx";
    public static final String SUBMIT_APPOINTMENT = Config.REQ_URL_REQ + "/visitor/appointment/submit";
    public static final String QUERY_APPOINTMENT_VISIT_LIST = Config.REQ_URL_REQ + "/visitor/appointment/list";

    /* 门禁 */
    public static final String GET_ALL_DEVICE = Config.REQ_URL_REQ + "/door/allDevice";
    public static final String DOOR_AUTH_LIST = Config.REQ_URL_REQ + "/door/authList";
    /**
     * Differs from GET_QR_AUTH_DATA_FJ in the FanJian 门禁 group in both prefix and path.
     */
    public static final String GET_QR_AUTH_DATA = Config.REQ_URL_REQ + "/door/qrAuthData";
    public static final String OPEN_DOOR_QR = Config.REQ_URL_REQ + "/door/qrOpen";
    public static final String SCAN_OPEN_DOOR = Config.REQ_URL_REQ + "/door/scanOpen";
    public static final String WIFI_OPEN_DOOR = Config.REQ_URL_REQ + "/door/wifiOpen";
    public static final String UPLOAD_BLE_UNLOCK = Config.REQ_URL_REQ + "/door/uploadBleUnlock";
    /**
     * The BLE unlock upload and the failure log share /door/ with the open-door addresses above
     * them.
     */
    public static final String SAVE_FAIL_LOG = Config.REQ_URL_REQ + "/door/saveFailLog";

    /* 空调 */
    public static final String AIR_CHECK_HAS_ORDER = Config.REQ_URL_REQ + "/air/order/checkHasOrder";
    public static final String AIR_CANCEL_ORDER = Config.REQ_URL_REQ + "/air/order/cancel";
    public static final String GET_AIR_ORDER_DETAIL = Config.REQ_URL_REQ + "/air/order/detail";
    public static final String GET_AIR_ORDER_LIST = Config.REQ_URL_REQ + "/air/order/list";
    public static final String GET_CURRENT_AIR_ORDER_LIST = Config.REQ_URL_REQ + "/air/order/currentList";
    public static final String AIR_REMOTE_CONTROL = Config.REQ_URL_REQ + "/air/remoteControl";
    public static final String GET_BOOKING_DATA = Config.REQ_URL_REQ + "/air/booking/data";
    /**
     * Same as GET_BOOKING_DATA with _V102 appended to the last segment; both remain separate
     * fields.
     */
    public static final String GET_BOOKING_DATA_V102 = Config.REQ_URL_REQ + "/air/booking/data_V102";
    public static final String VALID_IF_RESERVE = Config.REQ_URL_REQ + "/air/booking/validIfReserve";

    /* 物业报修 */
    public static final String GET_ITEM_LIST = Config.REQ_URL_REQ + "/repair/itemList";
    public static final String GET_QUICK_DESC_LIST = Config.REQ_URL_REQ + "/repair/quickDescList";
    public static final String REPAIR_SUBMIT_ORDER = Config.REQ_URL_REQ + "/repair/order/submit";
    public static final String QUERY_MY_ORDER_LIST = Config.REQ_URL_REQ + "/repair/order/myList";
    public static final String WORK_ORDER_DETAIL = Config.REQ_URL_REQ + "/repair/workOrder/detail";
    /**
     * Same as WORK_ORDER_DETAIL with _V1 appended.
     */
    public static final String WORK_ORDER_DETAIL_V1 = Config.REQ_URL_REQ + "/repair/workOrder/detail_V1";
    public static final String REPAIR_COMMENT_LIST = Config.REQ_URL_REQ + "/repair/comment/list";
    public static final String REPAIR_COMMENT_SUBMIT = Config.REQ_URL_REQ + "/repair/comment/submit";

    /* 企业 */
    public static final String GET_PAGE_LIST_V103 = Config.REQ_URL_REQ + "/enterprise/pageList_V103";
    /**
     * The enterprise fields carry mixed suffixes: _V103, _V104 and, on the next two lines, _V104
     * and _V106 for the same detail path.
     */
    public static final String GET_ONE_ITEM_V104 = Config.REQ_URL_REQ + "/enterprise/oneItem_V104";
    public static final String ENTERPRISE_DETAIL_V104 = Config.REQ_URL_REQ + "/enterprise/detail_V104";
    public static final String ENTERPRISE_DETAIL_V106 = Config.REQ_URL_REQ + "/enterprise/detail_V106";
    public static final String ENTERPRISE_DETAIL_MEMBER = Config.REQ_URL_REQ + "/enterprise/detailMember";
    public static final String ENTERPRISE_SHOW_LIST = Config.REQ_URL_REQ + "/enterprise/show/list";
    public static final String ENTERPRISE_SHOW_DETAIL = Config.REQ_URL_REQ + "/enterprise/show/detail";
    public static final String GET_INDUSTRYS = Config.REQ_URL_REQ + "/enterprise/industrys";
    public static final String CONTACT_DIRECTORY = Config.REQ_URL_REQ + "/enterprise/contactDirectory";
    /**
     * Enterprise attention under /enterprise/attention/; the circle-member one is ATTENTION_MEMBER
     * at /circle/attention/add.
     */
    public static final String ATTENTION = Config.REQ_URL_REQ + "/enterprise/attention/add";
    public static final String CANCEL_ATTENTION = Config.REQ_URL_REQ + "/enterprise/attention/cancel";
    public static final String SUPPORT = Config.REQ_URL_REQ + "/enterprise/impression/support";
    public static final String CANCEL_SUPPORT = Config.REQ_URL_REQ + "/enterprise/impression/cancelSupport";
    public static final String SUPPORT_IMPRESSION = Config.REQ_URL_REQ + "/enterprise/impression/list";
    public static final String RAND_IMPRESSIONS = Config.REQ_URL_REQ + "/enterprise/impression/rand";
    /**
     * The support-fund addresses share /enterprise/supportFund/. ENT_SUPPORT_FUND_RECORDS ends in
     * enterpriseRecords, so it is separate from SUPPORT_FUND_RECORDS.
     */
    public static final String SUPPORT_FUND = Config.REQ_URL_REQ + "/enterprise/supportFund/support";
    public static final String SUPPORT_FUND_INFO = Config.REQ_URL_REQ + "/enterprise/supportFund/info";
    public static final String SUPPORT_FUND_RECORDS = Config.REQ_URL_REQ + "/enterprise/supportFund/records";
    public static final String ENT_SUPPORT_FUND_RECORDS = Config.REQ_URL_REQ + "/enterprise/supportFund/enterpriseRecords";
    public static final String GET_RECRUIT_LIST = Config.REQ_URL_REQ + "/enterprise/recruit/list";
    public static final String GET_RECRUIT_DETAIL = Config.REQ_URL_REQ + "/enterprise/recruit/detail";

    /* 产品/电商 */
    public static final String PRODUCT_DETAIL_V101 = Config.REQ_URL_REQ + "/product/detail_V101";
    public static final String PRODUCT_DETAIL_V102 = Config.REQ_URL_REQ + "/product/detail_V102";
    public static final String PRODUCT_SHOW_DETAIL = Config.REQ_URL_REQ + "/product/showDetail";
    public static final String PRODUCT_FIGHT_DETAIL = Config.REQ_URL_REQ + "/product/fightDetail";
    /**
     * The cart detail is another sibling under /product/, next to showDetail and fightDetail.
     */
    public static final String CART_PRODUCT_DETAIL = Config.REQ_URL_REQ + "/product/cartDetail";
    public static final String PROVIDER_PAGE_DETAIL = Config.REQ_URL_REQ + "/product/provider/detail";
    public static final String PROVIDER_PAGE_COMMENT_LIST = Config.REQ_URL_REQ + "/product/provider/commentList";
    public static final String CUSTOM_CATEGORY_PAGE_PRODUCT_LIST = Config.REQ_URL_REQ + "/product/customCategory/list";
    public static final String QUERY_TODAY_HOTSELL_PRODUCTLIST = Config.REQ_URL_REQ + "/product/todayHotSell";
    public static final String KEYWORD_LIST = Config.REQ_URL_REQ + "/product/search/keywordList";
    public static final String ECOMMERCE_SEARCH = Config.REQ_URL_REQ + "/product/search/products";
    public static final String ECOMMERCE_ENTERPRISE = Config.REQ_URL_REQ + "/product/search/enterprises";
    public static final String FILTER_CONDITIONS = Config.REQ_URL_REQ + "/product/search/filterConditions";
    /**
     * Both comment lists sit under /product/comment/; page and pageByProductId are separate
     * addresses.
     */
    public static final String QUERY_PAGE_COMMENT = Config.REQ_URL_REQ + "/product/comment/page";
    public static final String PAGE_COMMENT_BY_PRODUCTID = Config.REQ_URL_REQ + "/product/comment/pageByProductId";
    public static final String ORDER_SUBMIT_COMMENT = Config.REQ_URL_REQ + "/product/comment/submit";
    public static final String DEL_COMMENT = Config.REQ_URL_REQ + "/product/comment/delete";
    public static final String SUBMIT_SERVICE_RESERVE = Config.REQ_URL_REQ + "/product/reserve/submit";
    public static final String MY_RESERVE_LIST = Config.REQ_URL_REQ + "/product/reserve/myList";
    public static final String CANCEL_RESERVATION = Config.REQ_URL_REQ + "/product/reserve/cancel";
    /**
     * The only versioned pay path in this group, /product/facilitaPay_V101.
     */
    public static final String FACILITAPAY_V101 = Config.REQ_URL_REQ + "/product/facilitaPay_V101";

    /* 产品订单 */
    public static final String PRODUCT_CREATE_ORDER = Config.REQ_URL_REQ + "/productOrder/create";
    /**
     * Product order cancel is /productOrder/cancel, apart from CANCEL_ORDER at /order/cancel and
     * AIR_CANCEL_ORDER at /air/order/cancel.
     */
    public static final String PRODUCT_CANCEL_ORDER = Config.REQ_URL_REQ + "/productOrder/cancel";
    public static final String MY_PRODUCT_ORDER = Config.REQ_URL_REQ + "/productOrder/myList";
    public static final String MY_PRODUCT_ORDER_DETAIL = Config.REQ_URL_REQ + "/productOrder/detail";
    public static final String ENTERPRISE_ORDER_DETAIL_V101 = Config.REQ_URL_REQ + "/productOrder/enterpriseDetail_V101";
    public static final String CONFIRM_GOODS_RECEIPT = Config.REQ_URL_REQ + "/productOrder/confirmReceipt";
    /**
     * Product refund is /productOrder/refund; ORDER_REFUND in the next group is /order/refund.
     */
    public static final String RESOURCE_ORDER_REFUND = Config.REQ_URL_REQ + "/productOrder/refund";
    public static final String WRITE_OFF_ORDER = Config.REQ_URL_REQ + "/productOrder/writeOff";
    public static final String POINTS_DEDUCTION_RULE = Config.REQ_URL_REQ + "/productOrder/pointsDeductionRule";

    /* 空间订单/账单 */
    public static final String QUERY_ORDER_LIST = Config.REQ_URL_REQ + "/order/list";
    /**
     * /order/myList here. QUERY_MY_ORDER_LIST in the 物业报修 group, despite the near-identical name,
     * is /repair/order/myList.
     */
    public static final String QUERY_MYORDER_LIST = Config.REQ_URL_REQ + "/order/myList";
    public static final String ORDER_DETAIL = Config.REQ_URL_REQ + "/order/detail";
    public static final String CANCEL_ORDER = Config.REQ_URL_REQ + "/order/cancel";
    /**
     * The space-order refund; the product one is RESOURCE_ORDER_REFUND.
     */
    public static final String ORDER_REFUND = Config.REQ_URL_REQ + "/order/refund";
    public static final String QUERY_BILL_LIST = Config.REQ_URL_REQ + "/order/bill/list";
    public static final String ORDER_BILL_DETAIL = Config.REQ_URL_REQ + "/order/bill/detail";

    /* 优惠券 */
    public static final String COUPON_LIST = Config.REQ_URL_REQ + "/coupon/list";
    /**
     * COUPON_GET and COUPON_MY_LIST sit beside the coupon list under /coupon/.
     */
    public static final String COUPON_GET = Config.REQ_URL_REQ + "/coupon/get";
    public static final String COUPON_MY_LIST = Config.REQ_URL_REQ + "/coupon/myList";
    public static final String COUPON_CATEGORY_LIST = Config.REQ_URL_REQ + "/coupon/categoryList";
    public static final String CHOOSE_LIST = Config.REQ_URL_REQ + "/coupon/chooseList";

    /* 收货地址 */
    public static final String GET_RECEIVING_ADDRESS = Config.REQ_URL_REQ + "/address/receiving/get";
    public static final String GET_RECEIVING_ADDRESS_LIST = Config.REQ_URL_REQ + "/address/receiving/list";
    /**
     * The default address has its own get and set paths, getDefault and setDefault, separate from
     * the plain get above.
     */
    public static final String GET_DEFAULT_RECEIVING_ADDRESS = Config.REQ_URL_REQ + "/address/receiving/getDefault";
    public static final String SAVE_RECEIVING_ADDRESS = Config.REQ_URL_REQ + "/address/receiving/save";
    /**
     * save and saveOrUpdate are two distinct paths under /address/receiving/.
     */
    public static final String SAVE_OR_UPDATE_RECEIVING_ADDRESS = Config.REQ_URL_REQ + "/address/receiving/saveOrUpdate";
    public static final String DELETE_RECEIVING_ADDRESS = Config.REQ_URL_REQ + "/address/receiving/delete";
    public static final String SET_DEFAULT_RECEIVING_ADDRESS = Config.REQ_URL_REQ + "/address/receiving/setDefault";
    public static final String GET_DELIVERY_LOCATION = Config.REQ_URL_REQ + "/address/deliveryLocation";

    /* 支付 */
    public static final String CREATE_ORDER = Config.REQ_URL_REQ + "/pay/createOrder";
    /**
     * GET_PAY_ID and GET_PAY_ID_BY_ORDER differ only in the ByOrder ending of the last segment.
     */
    public static final String GET_PAY_ID = Config.REQ_URL_REQ + "/pay/getPayId";
    public static final String GET_PAY_ID_BY_ORDER = Config.REQ_URL_REQ + "/pay/getPayIdByOrder";
    public static final String GET_TN = Config.REQ_URL_REQ + "/pay/unionPay/getTn";
    public static final String GET_ORDER_STATUS = Config.REQ_URL_REQ + "/pay/getOrderStatus";
    public static final String GET_PAYTYPE_FAVOURABLE = Config.REQ_URL_REQ + "/pay/payTypeFavourable";
    /**
     * Three wallet pay addresses under /pay/: walletPay, memberWalletPay and enterpriseWalletPay.
     * The space and lodging groups have their own wallet-pay paths.
     */
    public static final String WALLET_PAY = Config.REQ_URL_REQ + "/pay/walletPay";
    public static final String MEMBER_WALLET_PAY = Config.REQ_URL_REQ + "/pay/memberWalletPay";
    public static final String ENTERPRISE_WALLET_PAY = Config.REQ_URL_REQ + "/pay/enterpriseWalletPay";

    /* 钱包 */
    public static final String MY_WALLET = Config.REQ_URL_REQ + "/wallet/myWallet";
    public static final String GET_MEMBER_WALLET = Config.REQ_URL_REQ + "/wallet/memberWallet";
    /**
     * The enterprise use-permission query sits under /wallet/enterprise/, beside the member wallet
     * address.
     */
    public static final String QUERY_ENTERPRISE_WALLET_USEPERMISSION = Config.REQ_URL_REQ + "/wallet/enterprise/usePermission";
    public static final String MY_BILL = Config.REQ_URL_REQ + "/wallet/bill";
    public static final String GET_MEMBER_BANK = Config.REQ_URL_REQ + "/wallet/bank/get";
    public static final String SAVE_MEMBER_BANK = Config.REQ_URL_REQ + "/wallet/bank/save";
    public static final String VALIDATE_SET_PAY_PWD = Config.REQ_URL_REQ + "/wallet/payPwd/validateSet";
    /**
     * The pay-password addresses share /wallet/payPwd/, and validateSet and validate are separate
     * paths.
     */
    public static final String VALIDATE_PWD = Config.REQ_URL_REQ + "/wallet/payPwd/validate";
    public static final String UPDATE_PAY_PWD = Config.REQ_URL_REQ + "/wallet/payPwd/update";
    /**
     * Resets the wallet pay password; the member login password reset is REQ_RESET_PWD under
     * /member/password/.
     */
    public static final String RESET_PWD = Config.REQ_URL_REQ + "/wallet/payPwd/reset";
    public static final String WITHDRAW_DEPOSIT_APPLY = Config.REQ_URL_REQ + "/wallet/withdraw/apply";
    public static final String GET_WITHDRAW_APPLY_LIST = Config.REQ_URL_REQ + "/wallet/withdraw/applyList";
    public static final String GET_WITHDRAW_RULES = Config.REQ_URL_REQ + "/wallet/withdraw/rules";
    /**
     * The suspense check closes the withdraw set under /wallet/withdraw/, with apply, applyList
     * and rules.
     */
    public static final String CHECK_SUSPENSE_WITHDRAW = Config.REQ_URL_REQ + "/wallet/withdraw/checkSuspense";
}
