/*
 * Maps a request type to its endpoint and passes it through ServerAddress.resolve before
 * returning. Types pair with ParamCollector's form groups and RequestTypeNames' labels by the same
 * numbers, and an unlisted type still reaches resolve, with an empty string. The endpoints sit in
 * a private constant interface; ORDER_MC and the H_ constants share one host, and the others share
 * another.
 */
package com.alnovia.roamingpay.request;

import com.alnovia.roamingpay.util.LogUtils;

public class UrlFactory {
    public static String getUrl(int type) {
        String url;
        // Types 13 and 36 send the same form fields and differ only in the endpoint chosen here;
        // the same holds for 29 and 30.
        switch (type) {
            case 6:
                url = Api.GET_CONTINENTS;
                break;
            case 3:
                url = Api.ORDER_HISTORY_ESIM;
                break;
            case 12:
                url = Api.NOTIFY_SIM_OVER;
                break;
            case 4:
                url = Api.ORDER_DETAIL;
                break;
            case 10:
                url = Api.ACTIVATE_IMSI;
                break;
            case 13:
                url = Api.REFUND;
                break;
            case 8:
                url = Api.CREATE_ORDER;
                break;
            case 9:
                url = Api.GET_SIMINFO;
                break;
            case 14:
                url = Api.LOAD_NNW_DATA;
                break;
            case 15:
                url = Api.CHECK_NNW_UPDATE;
                break;
            case 16:
                url = Api.UPLOAD_ERROR_LOG;
                break;
            case 17:
                url = Api.ORDER_MC;
                break;
            case 26:
                url = Api.H_GET_AUTH_STATUS;
                break;
            case 27:
                url = Api.H_NOTIFY_ACTIVE_STATUS;
                break;
            case 28:
                url = Api.H_GET_ACCOUNT;
                break;
            case 29:
                url = Api.H_GET_ORDER_HISTORY;
                break;
            case 30:
                url = Api.H_GET_ORDER_DETAIL;
                break;
            case 31:
                url = Api.H_GET_IMSI;
                break;
            case 36:
                url = Api.H_REFUND;
                break;
            case 24:
                url = Api.H_CREATE_ORDER;
                break;
            // Type 37 is the only one whose form carries the ID card name, number and photos.
            case 37:
                url = Api.H_UPLOAD_USER_INFO;
                break;
            // An unknown type logs a message and returns an empty string instead of throwing.
            default:
                LogUtils.info("URLFactory", "no URL for type: " + RequestTypeNames.typeName(type));
                url = "";
                break;
        }
        // Every branch, the empty default included, is resolved here, so what an empty input
        // becomes depends on ServerAddress.
        return ServerAddress.resolve(url);
    }

    /**
     * Fields of an interface are implicitly public static final; the interface is private, so only
     * getUrl reads them.
     */
    private interface Api {
        String GET_CONTINENTS = "https://roam.service.example/web/noauth/roam/hotlocations.do";

        String ORDER_HISTORY_ESIM = "https://roam.service.example/web/auth/roam/orderlist.do";

        // 根据订单id，获取订单详情
        String ORDER_DETAIL = "https://roam.service.example/web/auth/roam/orderdetail.do";

        String ACTIVATE_IMSI = "https://roam.service.example/web/auth/roam/activate.do";

        String REFUND = "https://roam.service.example/web/auth/roam/returnorder.do";

        String GET_SIMINFO = "https://roam.service.example/web/auth/roam/getimsi.do";

        // 创建订单
        String CREATE_ORDER = "https://roam.service.example/web/auth/roam/pay.do";

        String NOTIFY_SIM_OVER = "https://roam.service.example/web/auth/roam/notifyexpire.do";

        /**
         * UPLOAD_ERROR_LOG, LOAD_NNW_DATA and CHECK_NNW_UPDATE sit under an android path rather
         * than web; their form groups are addLogInfo, addVersionInfo and addVersionBasic.
         */
        String UPLOAD_ERROR_LOG = "https://roam.service.example/android/use/uploadInfo.do";

        String LOAD_NNW_DATA = "https://roam.service.example/android/res/resourceConf.do";

        String CHECK_NNW_UPDATE = "https://roam.service.example/android/res/updateConf.do";

        /**
         * ORDER_MC is the first constant on the second host and serves type 17, whose form sends
         * eid and esimId.
         */
        String ORDER_MC = "https://mcard.service.example/h5/auth/getLpaInfo.do";

        // 实名认证状态查询接口
        String H_GET_AUTH_STATUS = "https://mcard.service.example/h5/auth/identityState.do";

        String H_UPLOAD_USER_INFO = "https://mcard.service.example/h5/auth/uploadUserInfo.do";

        String H_NOTIFY_ACTIVE_STATUS = "https://mcard.service.example/h5/auth/activate.do";

        String H_GET_ACCOUNT = "https://mcard.service.example/h5/auth/balancequery.do";

        String H_GET_ORDER_HISTORY = "https://mcard.service.example/h5/auth/orderlist.do";

        // 根据订单id，获取后台订单详细信息
        String H_GET_ORDER_DETAIL = "https://mcard.service.example/h5/auth/orderdetail.do";

        String H_GET_IMSI = "https://mcard.service.example/h5/auth/applySim.do";

        // 根据订单id进行退款
        String H_REFUND = "https://mcard.service.example/h5/auth/returnorder.do";

        String H_CREATE_ORDER = "https://mcard.service.example/h5/auth/pay.do";
    }
}
