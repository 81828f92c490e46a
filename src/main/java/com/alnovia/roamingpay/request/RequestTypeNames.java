/*
 * Maps a request type to a readable label for NetworkRequest.toString and UrlFactory's log
 * message; nothing here changes what is sent.
 */
package com.alnovia.roamingpay.request;

public class RequestTypeNames {
    public static String typeName(int type) {
        // Any type without a case keeps Unknown, for example 1, NetworkRequest's default, and 37,
        // which has a URL and form fields but no label.
        String name = "Unknown";
        // Keep this switch in step with UrlFactory.getUrl and ParamCollector: 11 is named here but
        // has no URL, so getUrl logs "no URL for type: Area Icon" and resolves an empty string.
        switch (type) {
            case 6:
                name = "Continents List";
                break;
            case 3:
                name = "History Orders";
                break;
            case 4:
                name = "Order Detail";
                break;
            case 10:
                name = "Activate IMSI";
                break;
            case 11:
                name = "Area Icon";
                break;
            case 13:
                name = "Refund";
                break;
            case 8:
                name = "Create Order";
                break;
            case 9:
                name = "Sim Info";
                break;
            case 14:
                name = "LOAD_NNW_DATA";
                break;
            case 15:
                name = "CHECK_NNW_UPDATE";
                break;
            case 16:
                name = "UPLOAD_ERROR_LOG";
                break;
            case 12:
                name = "Notify Order Over";
                break;
            case 17:
                name = "ORDER_MC";
                break;
            case 26:
                name = "H_Get_Auth_Status";
                break;
            case 27:
                name = "H_Notify_Activate";
                break;
            case 28:
                name = "H_Get_Remaining";
                break;
            case 29:
                name = "H_Get_Orders";
                break;
            case 30:
                name = "H_Get_OrderDetail";
                break;
            case 31:
                name = "H_Get_Imsi";
                break;
            case 36:
                name = "H_Refund";
                break;
            case 24:
                name = "H_Create_Order";
                break;
        }
        return name;
    }
}
