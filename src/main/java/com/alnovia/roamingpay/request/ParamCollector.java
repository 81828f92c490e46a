/*
 * Builds the ordered list of form fields for a request type: buildParams creates an empty list and
 * the nested factory appends to it, first the account token and then a type-specific group read
 * from RequestArgs and device utilities. Several types share a group, and the helpers that begin
 * with the token add it a second time, so those forms carry two access_token fields. A type with
 * no case, such as 1 or 11, gets the token alone. The list order is the order in which
 * HttpRequests adds the fields to the form body.
 */
package com.alnovia.roamingpay.request;

import android.graphics.Bitmap;
import android.util.Base64;

import com.alnovia.auth.IdCardInfoStore;
import com.alnovia.roamingpay.account.FlymeAccountHelper;
import com.alnovia.roamingpay.account.OperatorType;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class ParamCollector {
    /**
     * Returns a new mutable list on each call.
     */
    public static List<Param> buildParams(HttpDataRequester.RequestArgs requestArgs, int type) {
        List<Param> list = new ArrayList<>();
        ParamFactory.addForType(requestArgs, list, type);
        return list;
    }

    private static class ParamFactory {
        // Every request carries the access token; the rest depends on the request type.
        private static void addForType(final HttpDataRequester.RequestArgs args, final List<Param> list, int type) {
            list.add(new KeyValuePair("access_token", FlymeAccountHelper.getToken()));
            // Example: type 37 yields access_token, the five version fields, then name, idNumber
            // and the three photo fields, eleven entries in all.
            switch (type) {
                case 3:
                    addImeiVersion(args, list);
                    break;
                case 4:
                    addActivateParams(args, list);
                    break;
                case 6:
                    addPhvOnly(args, list);
                    break;
                case 8:
                    addCreateOrderParams(args, list);
                    break;
                case 9:
                    addPayParams(args, list);
                    break;
                case 10:
                    addStatusParams(args, list);
                    break;
                case 12:
                    addImeiOrder(args, list);
                    break;
                // Types 13 and 36 send the same addCommon fields; UrlFactory gives them different
                // endpoints.
                case 13:
                case 36:
                    addCommonAlt(args, list);
                    break;
                case 14:
                    addVersionInfo(args, list);
                    break;
                case 37:
                    addVersionInfo(args, list);
                    addIdCardInfo(list);
                    break;
                case 15:
                    addVersionBasic(args, list);
                    break;
                case 16:
                    addLogInfo(args, list);
                    break;
                case 17:
                    addEsimParams(args, list);
                    break;
                case 26:
                    addAuthAndImei(args, list);
                    break;
                case 27:
                    addOrderIds(args, list);
                    break;
                case 28:
                    addCpId(args, list);
                    break;
                case 29:
                    addCommonOnly(args, list);
                    break;
                case 30:
                    addBase(args, list);
                    break;
                case 31:
                    addOpcParams(args, list);
                    break;
                case 24:
                    addOrderDetail(args, list);
                    break;
                // Unlisted types, including 11, which has a label in RequestTypeNames, fall
                // through with only the token.
                default:
                    break;
            }
        }

        /**
         * Shared by types 13, 29, 30 and 36, and by 24 with extra fields. It adds access_token
         * again, sends suiteId as productId and buyAmount as buyMonths, and fixes versionExt at 1.
         * For type 29 the list is access_token, access_token, imei, mzOrderId, productId,
         * buyMonths, versionExt, iccid: eight entries.
         */
        private static void addCommon(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("access_token", FlymeAccountHelper.getToken()));
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mzOrderId", args.mzOrderId));
            list.add(new KeyValuePair("productId", args.suiteId));
            list.add(new KeyValuePair("buyMonths", args.buyAmount));
            list.add(new KeyValuePair("versionExt", String.valueOf(1)));
            list.add(new KeyValuePair("iccid", args.iccid));
        }

        /**
         * Type 24: the addCommon fields plus device, payPrice, customized and extras; firmware
         * takes OperatorType's code, a different source from the op header, which reads
         * RoamingPayUtils.
         */
        private static void addOrderDetail(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            addCommon(args, list);
            list.add(new KeyValuePair("device", RoamingPayUtils.getDeviceModel()));
            list.add(new KeyValuePair("firmware", OperatorType.getOperatorCode()));
            list.add(new KeyValuePair("payPrice", args.payPrice));
            list.add(new KeyValuePair("customized", args.daysCustomized));
            list.add(new KeyValuePair("extras", args.extras));
        }

        /**
         * Type 26: the token again plus the SIM identifier under imei, so the form holds three
         * fields.
         */
        private static void addAuthAndImei(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("access_token", FlymeAccountHelper.getToken()));
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
        }

        /**
         * Type 27: the key is plural, but the value is the single mzOrderId string from the
         * arguments.
         */
        private static void addOrderIds(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mzOrderIds", args.mzOrderId));
        }

        /**
         * Type 28: cpId is converted with String.valueOf before it is sent.
         */
        private static void addCpId(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("access_token", FlymeAccountHelper.getToken()));
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("cpId", String.valueOf(args.cpId)));
        }

        /**
         * Type 31: opcOriginal is always the literal false.
         */
        private static void addOpcParams(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mzOrderId", args.mzOrderId));
            list.add(new KeyValuePair("rsaPublic", args.rsaPublic));
            list.add(new KeyValuePair("opcOriginal", "false"));
        }

        /**
         * This wrapper, addBase and addCommonAlt each do only addCommon, so a change to addCommon
         * changes types 13, 29, 30 and 36 together.
         */
        private static void addCommonOnly(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            addCommon(args, list);
        }

        public static void addBase(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            addCommon(args, list);
        }

        private static void addCommonAlt(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            addCommon(args, list);
        }

        /**
         * Types 14 and 37: rVersion carries args.nnwVersion and rsaType carries args.rsaType, both
         * turned into text; type 15 sends the first three of these fields only.
         */
        private static void addVersionInfo(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("per_phv", RoamingPayUtils.getDeviceModel()));
            list.add(new KeyValuePair("rVersion", String.valueOf(args.nnwVersion)));
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("rsaPublic", args.rsaPublic));
            list.add(new KeyValuePair("rsaType", String.valueOf(args.rsaType)));
        }

        /**
         * The real-name upload: the ID card's name and number and its three photos (front, back, in
         * hand) as JPEG in Base64, from IdCardInfoStore; a photo that can't be read goes empty.
         */
        private static void addIdCardInfo(final List<Param> list) {
            IdCardInfoStore store = IdCardInfoStore.getInstance();
            list.add(new KeyValuePair("name", store.getName()));
            list.add(new KeyValuePair("idNumber", store.getIdNumber()));
            String[] keys = {"frontPic", "backPic", "handPic"};
            // type runs from 1 to 3 and picks both the stored photo and the key at index type - 1,
            // so the keys array must stay in front, back, hand order.
            for (int type = 1; type <= 3; type++) {
                Bitmap photo = store.loadBitmap(store.getPhotoUri(type));
                String jpeg = "";
                if (photo != null) {
                    // The cast requires encryptBitmapStream to return a ByteArrayInputStream; any
                    // other stream type throws ClassCastException here.
                    ByteArrayInputStream in = (ByteArrayInputStream) IdCardInfoStore.encryptBitmapStream(photo, null);
                    // For a ByteArrayInputStream, available() is the full remaining length, so the
                    // single read below takes every byte.
                    byte[] bytes = new byte[in.available()];
                    in.read(bytes, 0, bytes.length);
                    // NO_WRAP keeps the Base64 text free of line breaks inside the form value.
                    jpeg = Base64.encodeToString(bytes, Base64.NO_WRAP);
                }
                list.add(new KeyValuePair(keys[type - 1], jpeg));
            }
        }

        /**
         * Type 15: the same first three fields as addVersionInfo, without the RSA key and type.
         */
        private static void addVersionBasic(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("per_phv", RoamingPayUtils.getDeviceModel()));
            list.add(new KeyValuePair("rVersion", String.valueOf(args.nnwVersion)));
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
        }

        /**
         * Type 16: errorInfo and errorLog go out as info and log, along with device model, build
         * info and user id.
         */
        private static void addLogInfo(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mzOrderId", args.mzOrderId));
            list.add(new KeyValuePair("per_phv", RoamingPayUtils.getDeviceModel()));
            list.add(new KeyValuePair("osv", RoamingPayUtils.getBuildInfo()));
            list.add(new KeyValuePair("per_userId", FlymeAccountHelper.getUid()));
            list.add(new KeyValuePair("info", args.errorInfo));
            list.add(new KeyValuePair("log", args.errorLog));
        }

        /**
         * Type 17: the order together with the eid and esimId from the arguments.
         */
        private static void addEsimParams(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mzOrderId", args.mzOrderId));
            list.add(new KeyValuePair("eid", args.eid));
            list.add(new KeyValuePair("esimId", args.esimId));
        }

        /**
         * Type 6 sends only the device model besides the token.
         */
        private static void addPhvOnly(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("per_phv", RoamingPayUtils.getDeviceModel()));
        }

        /**
         * Type 3: versionExt is fixed at 1, as in addCommon.
         */
        private static void addImeiVersion(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("versionExt", String.valueOf(1)));
        }

        /**
         * Type 4: like addCommon's order fields, but with esimId and without token, product or
         * months.
         */
        private static void addActivateParams(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mzOrderId", args.mzOrderId));
            list.add(new KeyValuePair("versionExt", String.valueOf(1)));
            list.add(new KeyValuePair("iccid", args.iccid));
            list.add(new KeyValuePair("esimId", args.esimId));
        }

        /**
         * Type 8: unlike addCommon, suiteId goes out as dataPlanId and buyAmount as buyDays,
         * orderType is fixed at 2 and business is the app package name; there is no versionExt or
         * iccid.
         */
        private static void addCreateOrderParams(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("business", RoamingPayUtils.getAppPackageName()));
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mobile", RoamingPayUtils.getPhoneNumber()));
            list.add(new KeyValuePair("orderType", "2"));
            list.add(new KeyValuePair("dataPlanId", args.suiteId));
            list.add(new KeyValuePair("buyDays", args.buyAmount));
            list.add(new KeyValuePair("daysCustomized", args.daysCustomized));
            list.add(new KeyValuePair("payPrice", args.payPrice));
            list.add(new KeyValuePair("extras", args.extras));
        }

        /**
         * Type 9: the payment order id is taken from args.uuid and sent as payOrderId.
         */
        private static void addPayParams(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mzOrderId", args.mzOrderId));
            list.add(new KeyValuePair("rsaPublic", args.rsaPublic));
            list.add(new KeyValuePair("rsaType", String.valueOf(args.rsaType)));
            list.add(new KeyValuePair("paySign", args.paySign));
            list.add(new KeyValuePair("payOrderId", args.uuid));
        }

        /**
         * Type 10: the key activeStatus carries args.activateStatus.
         */
        private static void addStatusParams(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mzOrderId", args.mzOrderId));
            list.add(new KeyValuePair("rsaPublic", args.rsaPublic));
            list.add(new KeyValuePair("activeStatus", args.activateStatus));
            list.add(new KeyValuePair("pushId", args.pushId));
        }

        /**
         * Type 12: only the SIM identifier and mzOrderId besides the token.
         */
        private static void addImeiOrder(final HttpDataRequester.RequestArgs args, final List<Param> list) {
            list.add(new KeyValuePair("imei", RoamingPayUtils.getSimIdentifier()));
            list.add(new KeyValuePair("mzOrderId", args.mzOrderId));
        }
    }
}
