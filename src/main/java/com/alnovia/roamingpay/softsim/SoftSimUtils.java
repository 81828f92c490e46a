/*
 * Static helpers that track which SIM slot hosts the soft SIM and record its lifecycle in system
 * settings. The active slot is read from system properties, and onSoftSimEnabled mirrors it into
 * "latest_slot_sim_enabled_slot", broadcasting a disabled intent when the slot turns invalid.
 * recordSoftSimPlugIn stores an underscore-joined record in "latest_enabled_soft_sim" that the
 * getLatestSoftSim* accessors split back by position. Per-ICCID keys remember registered and
 * inserted slots for getPreferredSlot. Other helpers choose a slot for a new card, seed default
 * settings and describe the soft SIM's networks, and only slots 0 and 1 pass isValidSlot.
 */
package com.alnovia.roamingpay.softsim;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.wrapper.SubscriptionHelper;
import com.alnovia.roamingpay.wrapper.SystemPropertyReader;
import com.alnovia.roamingpay.wrapper.TelephonyHelper;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceBase;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.NotificationMgr;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SettingsHelper;

public class SoftSimUtils {
    
    /**
     * Returned by getSubId whenever no subscription is found for a slot.
     */
    public static final int DEFAULT_SUB_ID = SubscriptionHelper.invalidSubscriptionId;
    
    /**
     * -1 means not yet resolved; the first getSoftSimType call replaces it.
     */
    private static int cachedSoftSimType = -1;
    
    public static int getSoftSimType() {
        if (cachedSoftSimType == -1) {
            
            int securityMode = DebugHelper.securityMode;
            // The debug value is cached first. A non-negative value is returned at once, while a
            // negative one is overwritten by the property checks below.
            cachedSoftSimType = securityMode;
            if(securityMode >= 0) {
                return securityMode;
            }
            
            // 3: MTEE, 2: TEE, 1: 普通软SIM
            if ("1".equals(SystemPropertyReader.getSystemProperty("ro.flyme_softsim_mtee_enable"))) {
                cachedSoftSimType = 3;
            } else if ("1".equals(SystemPropertyReader.getSystemProperty("ro.flyme_softsim_tee_enable"))) {
                cachedSoftSimType = 2;
            } else {
                cachedSoftSimType = 1;
            }
        }
        return cachedSoftSimType;
    }
    
    /**
     * Writes fixed labels, component names and flags into global and secure settings, overwriting
     * earlier values on every call. The query interval is the exception: it keeps any stored
     * value.
     */
    public static void initSettings(Context context) {
        
        ContentResolver contentResolver = context.getContentResolver();
        
        AbnormalSimList.loadThresholdsFromSettings(context);
        
        String rpAppName = UiUtils.getAppName();

        SettingsHelper.GlobalSettings.putString(contentResolver, "flyme_rp_app_name", rpAppName);
        SettingsHelper.GlobalSettings.putString(contentResolver, "flyme_rp_app_desp", context.getString(R.string.app_desp));
        
        // From Settings secure
        SettingsHelper.SecureSettings.putString(contentResolver, "label_softsim_roaming", context.getString(R.string.roaming_data_label));
        SettingsHelper.SecureSettings.putString(contentResolver, "label_softsim_home", context.getString(R.string.home_data_label));
        // 在该mcc列表中的国家包消失, 默认只去掉中国
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_not_support_mcc_list", "460");
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_test_inweb_ap_name", "MZ-Inweb-Test");
    
        // 熄屏弹窗提醒
        SettingsHelper.SecureSettings.putInt(contentResolver, "rp_notify_when_screen_off", 1);
        // 处理 softsim 掉卡
        SettingsHelper.SecureSettings.putInt(contentResolver, "rp_handle_softsim_drop", 1);
        // 处理插入softsim，但无网络的情况
        SettingsHelper.SecureSettings.putInt(contentResolver, "rp_handle_softsim_net_drop", 1);
    
        // 配置COS组件
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_cos_pkg0", "com.alnovia.virtual.softsim");
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_cos_cls0", "com.alnovia.virtual.softsim.SoftSimService");
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_cos_pkg5", "com.cainfoharbor.esim.service.control");
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_cos_cls5", "com.cainfoharbor.esim.service.control.SoftSIMService");
    
        // 配置桥梁组件
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_bridge_pkg1000", "com.android.flyme.bridge.softsim");
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_bridge_cls1000", "com.android.flyme.bridge.softsim.SoftSimService");
    
        // 配置 H5 流量查询的相关参数
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_h_remaining_url", ServerAddress.resolve("https://balance.example/h5/auth/balancequery.do"));
        // Reads and writes back the same key, so an existing interval survives and only a missing
        // one becomes 5.
        SettingsHelper.SecureSettings.putInt(contentResolver, "rp_h_remaining_query_interval", SettingsHelper.SecureSettings.getInt(contentResolver, "rp_h_remaining_query_interval", 5));
        SettingsHelper.SecureSettings.putInt(contentResolver, "rp_h_remaining_critical_size", 50);
        SettingsHelper.SecureSettings.putString(contentResolver, "rp_method_bindsss", "notall");
    }
    
    /**
     * For example, slot 1 with subscriptions returns the first id in the array. Slot 2, or a slot
     * whose array is null or empty, returns DEFAULT_SUB_ID.
     */
    public static int getSubId(int slot) {
        if (isValidSlot(slot)) {
            int[] subIds = SubscriptionHelper.getSubIds(slot);
            if(subIds != null && subIds.length > 0){
                return subIds[0];
            }
        }
        return DEFAULT_SUB_ID;
    }
    
    private static boolean isSimAbsent(TelephonyManager tm, int slotIndex) {
        return TelephonyManager.SIM_STATE_ABSENT == TelephonyHelper.getSimState(tm, slotIndex);
    }
    
    /**
     * Active means a card is present and ready. getSlotToEnable treats the slots as full only when
     * every slot passes this check.
     */
    private static boolean isSlotActive(TelephonyManager tm, int slotIndex) {
        return TelephonyHelper.hasIccCard(tm, slotIndex) && TelephonyHelper.isSimReady(tm, slotIndex);
    }
    
    public static boolean hasIccCard(int slot) {
        Context context = FlymeEnvironment.getAppContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyHelper.hasIccCard(tm, slot);
    }
    
    /**
     * When no soft SIM is enabled, getSoftSimSlot gives -1, which getSubId rejects, so the result
     * is DEFAULT_SUB_ID.
     */
    public static int getSoftSimSubId() {
        int slot = getSoftSimSlot();
        int subId = getSubId(slot);
        debugSoftSim("getSoftSimSubId() " + subId);
        return subId;
    }
    
    public static String describeNetworks() {
        StringBuilder str = new StringBuilder();
        
        int subId = getSoftSimSubId();
        
        // Any id at or below zero, including DEFAULT_SUB_ID, is reported as "NotActivated".
        // Otherwise the text reads "voiceNet=<type>-<generation>;dataNet=<type>-<generation>".
        if (subId > 0) {
            
            int voiceNetType = TelephonyHelper.getVoiceNetworkType(subId);
            str.append("voiceNet=").append(voiceNetType);
            str.append("-").append(RoamingPayUtils.getNetworkGeneration(voiceNetType));
            
            int dataNetType = TelephonyHelper.getDataNetworkType(subId);
            str.append(";dataNet=").append(dataNetType);
            str.append("-").append(RoamingPayUtils.getNetworkGeneration(dataNetType));
        } else {
            str.append("NotActivated");
        }
        
        return str.toString();
    }
    
    /**
     * 当前虚拟SIM卡是否不正常
     * (语音在服务中，但数据不在服务中)
     *
     * @return 虚拟SIM卡不正常
     */
    public static boolean needsAbnormalProfileFix() {
        int slotId = getSoftSimSlot();
        
        boolean isNotNormal = false;
        
        if (SoftSimUtils.isValidSlot(slotId)) {
            
            // 语音在服务，数据不在服务
            boolean voiceOnly = ServiceStateCache.isVoiceInService(slotId) && !ServiceStateCache.isDataInService(slotId);
            isNotNormal = voiceOnly;
            
            // The debug setting "rp_dbg_abnm_profile"=1 is checked before the in-call test, so it
            // forces true even during a call. Without it, an active call turns the voice-only case
            // into false.
            if(isNotNormal) {
        
                // *** DEBUG
                // 是否模拟只可打电话，不可连网
                int simulateError = SettingsHelper.GlobalSettings.getInt(
                        FlymeEnvironment.getAppContext().getContentResolver(), "rp_dbg_abnm_profile", 0);
                if (1 == simulateError) {
                    return true;
                }
        
                // *** DEBUG
                
                // 正在通话中
                if (RoamingPayUtils.isInCall()) {
                    return false;
                }
            }
        }
        
        return isNotNormal;
    }
    
    /**
     * 获取新空白卡插入哪张卡槽
     *
     * @return 卡槽，没有可用卡槽时为 -1
     */
    public static int getSlotToEnable(Order order) {
        
        // A retry reuses the slot saved in NnwData ahead of every other rule, including the
        // dual-slot debug switch.
        if (NnwData.getInstance().isCurrentRetry()) {
            int slot = NnwData.getInstance().getSlot();
            if (isValidSlot(slot)) {
                return slot;
            }
        }
        
        // With this debug flag set, no slot is offered unless the retry path above returned one.
        if(DebugHelper.dualSimSlotEnabled) {
            return -1;
        }
        
        // An already-enabled soft SIM keeps its own slot.
        int softSimSlot = getSoftSimSlot();
        if (isValidSlot(softSimSlot)) {
            return softSimSlot;
        }
        
        Context context = FlymeEnvironment.getAppContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        int simCount = TelephonyHelper.getSimCount(tm);
    
        // Order of preference: an absent slot, then a slot that is not ready, then one without an
        // ICC card. For example, with slot 0 loaded and slot 1 absent the slots are not full, and
        // the first loop returns 1.
        if (simCount > 1) {
        
            boolean full = true;
            for (int i = 0; i < simCount; i++) {
                if (!isSlotActive(tm, i)) {
                    full = false;
                    break;
                }
            }
        
            // 所有槽位都已插卡且就绪
            if (full) {
                logSoftSim("getSlotToEnable() SIM SLOTs are FULL with SIM Cards.");
                return -1;
            }
    
            // 1, 查找无卡的槽位
            for (int i = 0; i < simCount; i++) {
                if (isSimAbsent(tm, i)) {
                    logSoftSim("getSlotToEnable(),no SIM card on slot: " + i);
                    return i;
                }
            }

            // 2, 查找未就绪的槽位
            for (int i = 0; i < simCount; i++) {
                if (!TelephonyHelper.isSimReady(tm, i)) {
                    logSoftSim("getSlotToEnable(), disabled slot: " + i);
                    return i;
                }
            }

            // 3, 查找没有ICC卡的槽位
            for (int i = 0; i < simCount; i++) {
                if (!TelephonyHelper.hasIccCard(tm, i)) {
                    logSoftSim("getSlotToEnable(), hasNoIccCard slot: " + i);
                    return i;
                }
            }
        
            // Reached when some slot was inactive but none matched the three checks above.
            return -1;
        }
        
        // A SIM count of 0 or 1 always gets slot 0, without checking its state.
        return 0;
    }
    
    /**
     * API 28 and above tries the vendor property first, then the gsm one; older releases read only
     * the gsm property. Each property is a comma list in which the index of the first "1" is the
     * slot, so "0,1" gives 1. A missing property, or one with no "1", gives -1.
     */
    public static int getSoftSimSlot() {
        if (Build.VERSION.SDK_INT >= 28) {
            return getSoftSimSlotFromProps();
        } else {
            String slotStr = SystemPropertyReader.getSystemProperty("gsm.external.sim.enabled");
            if (slotStr != null) {
                String[] split = slotStr.split(",");
                for (int i = 0; i < split.length; i++) {
                    if ("1".equals(split[i])) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * The gsm property is consulted only when the vendor one is missing or holds no "1".
     */
    private static int getSoftSimSlotFromProps() {

        // 先查询 vendor 系统属性
        String slotStr = SystemPropertyReader.getSystemProperty("vendor.soft.sim.enabled");
        if (slotStr != null) {
            String[] split = slotStr.split(",");
            for (int i = 0; i < split.length; i++) {
                if ("1".equals(split[i])) {
                    return i;
                }
            }
        }

        // 再查询 gsm 系统属性
        slotStr = SystemPropertyReader.getSystemProperty("gsm.external.sim.enabled");
        if (slotStr != null) {
            String[] split = slotStr.split(",");
            for (int i = 0; i < split.length; i++) {
                if ("1".equals(split[i])) {
                    return i;
                }
            }
        }

        return -1;
    }
    
    /**
     * 是否已开启软SIM功能
     *
     * @return true 开启了软SIM功能
     */
    public static boolean isSoftSimEnabled() {
        // Enabled means the property-derived slot is 0 or 1; a result of -1 means off.
        return isValidSlot(getSoftSimSlot());
    }
    
    public static boolean isSoftSimSlot(int slotId) {
        return isValidSlot(slotId) && slotId == getSoftSimSlot();
    }
    
    public static void onSoftSimSlotChanged(int slot, String iccid) {
        onSoftSimEnabled(slot);
    }
    
    public static void handleSoftSimInService(int slot, String iccid) {
        // Needs both a valid slot and a non-empty iccid. The enabled broadcast goes out only while
        // NnwData reports activating or using, since onSoftSimEnabled broadcasts only the disabled
        // case.
        if (isValidSlot(slot) && !TextUtils.isEmpty(iccid)) {
            onSoftSimEnabled(slot);
            // 激活中或使用中时广播软SIM已开启
            if(NnwData.getInstance().isActivatingOrUsing()){
                broadcastSoftSimEnabled(FlymeEnvironment.getAppContext(), true);
            }
        } else {
            logSoftSim("handleSoftSimInService() break! slotId: " + slot + ", iccid: " + iccid);
        }
    }
    
    /**
     * 禁用软SIM
     */
    public static void disableSoftSim() {
        handleSoftSimDisabled(false);
    }
    
    /**
     * @see #disableSoftSim()
     */
    public static void handleSoftSimDisabled(boolean ignoreCheck) {
        // When the properties still show a soft-SIM slot, ignoreCheck decides the outcome. False
        // stops here; true goes on to clear the records anyway.
        boolean enabled = isSoftSimEnabled();
        if (enabled) {
            logSoftSim("handleSoftSimDisabled(), SKIP, softSIM is still enabled");
            if (ignoreCheck) {
                // go 将 latest_enabled_soft_sim = ""
            } else {
                // stop
                return;
            }
        }
        
        NotificationMgr.getInstance().cancelCompAvailableNotification();
        
        // 清除最近开启的软SIM记录
        Settings.Global.putString(FlymeEnvironment.getAppContext().getContentResolver(), "latest_enabled_soft_sim", "");
        
        // Stores -1 as the latest slot and sends the disabled broadcast, unless -1 is already
        // stored.
        onSoftSimEnabled(-1);
    }
    
    /**
     * Compares with the stored slot, so repeated calls with the same slot neither write nor
     * broadcast. Only a change to an invalid slot broadcasts from here.
     */
    private static void onSoftSimEnabled(int slot) {
        
        debugSoftSim("onSoftSimEnabled() slotId: " + slot);
        
        int lastSlot = getLatestEnabledSlot();
        if (slot == lastSlot) {
            return;
        }

        Context context = FlymeEnvironment.getAppContext();
    
        Settings.Global.putInt(context.getContentResolver(), "latest_slot_sim_enabled_slot", slot);
        
        // 槽位无效时（软SIM已关闭）广播软SIM关闭
        if (!isValidSlot(slot)) {
            broadcastSoftSimEnabled(context, false);
        }
    }
    
    /**
     * 软SIM状态变化广播
     *
     * @param context 上下文
     * @param enabled 软SIM是否开启
     */
    public static void broadcastSoftSimEnabled(Context context, boolean enabled) {
        // The enabled intent carries NnwData's remaining use duration and activation flag; the
        // disabled intent carries only enabled=false.
        if (enabled) {
            context.sendBroadcast(new Intent("com.alnovia.roamingpay.softsim.action.SOFTSIM_ENABLED")
                    .putExtra("enabled", true)
                    .putExtra("imsi_use_duration", NnwData.getInstance().getRemainingUseDuration2())
                    .putExtra("nnw_imsi_activated", NnwData.getInstance().isActivatingOrUsing())
            );
        } else {
            context.sendBroadcast(new Intent("com.alnovia.roamingpay.softsim.action.SOFTSIM_ENABLED").putExtra("enabled", false));
        }
    }
    
    private static String lastRegisteredKey(String iccid) {
        return "rp_lrs_" + iccid;
    }
    
    /**
     * 记录注册软SIM注册成功时的卡槽位置
     */
    public static void registerCurrentSim() {
        // A record is made only when the soft-SIM slot is valid, its cached state is "LOADED" and
        // ServiceStateCache reports it in service. The ICCID comes from the latest plug-in record
        // and is "" when that record is missing.
        final Context context = FlymeEnvironment.getAppContext();

        int slotId = getSoftSimSlot();
        if (!isValidSlot(slotId)) {
            return;
        }
        
        boolean slotLoaded = SimStateManager.getInstance().isSlotLoaded(slotId);
        if (!slotLoaded) {
            return;
        }
        
        boolean registered = ServiceStateCache.isInService(slotId);
        if (registered) {
            String iccid = getLatestSoftSimIccid();
            setRegisteredSlot(context, iccid, slotId);
        }
    }
    
    /**
     * 记录软SIM当前的注册槽位，已记录有效槽位时不覆盖
     */
    public static void setRegisteredSlot(Context context, String iccid, int slotId) {
        // First write wins. Once slot 0 or 1 is stored for this ICCID, later calls only log, while
        // a stored -1 or other out-of-range value is overwritten.
        String key = lastRegisteredKey(iccid);
        int oldSlotId = SettingsHelper.GlobalSettings.getInt(context.getContentResolver(), key, -1);
        if (!isValidSlot(oldSlotId)) {
            SettingsHelper.GlobalSettings.putInt(context.getContentResolver(), key, slotId);
            logSoftSim("setSoftSimRegisteredSlot() iccid=" + iccid + " slotId=" + slotId);
        } else {
            logSoftSim("setSoftSimRegisteredSlot() iccid=" + iccid + " registered oldSlot=" + oldSlotId + " slotId=" + slotId);
        }
    }
    
    /**
     * 获取此iccid最后注册成功时所在的槽位
     *
     * @return 此iccid最后注册成功时所在的槽位
     */
    public static int getLastRegisteredSlot(Context context, String iccid) {
        int slotId = SettingsHelper.GlobalSettings.getInt(context.getContentResolver(), lastRegisteredKey(iccid), -1);
        logSoftSim("getLastSoftSimRegisteredSlot() iccid=" + iccid + " slotId=" + slotId);
        return slotId;
    }

    // 记录SIM卡最后插入的槽位
    
    private static String insertedKey(String iccid) {
        return "rp_lis_" + iccid;
    }
    
    /**
     * Unlike setRegisteredSlot, this always overwrites the stored slot.
     */
    public static void setInsertedSlot(Context context, String iccid, int slotId) {
        logSoftSim("setSoftSimInsertedSlot() iccid=" + iccid + " slotId=" + slotId);
        SettingsHelper.GlobalSettings.putInt(context.getContentResolver(), insertedKey(iccid), slotId);
    }
    
    public static int getLastInsertedSlot(Context context, String iccid) {
        int slotId = SettingsHelper.GlobalSettings.getInt(context.getContentResolver(), insertedKey(iccid), -1);
        logSoftSim("getLastSoftSimInsertedSlot() iccid=" + iccid + " slotId=" + slotId);
        return slotId;
    }
    
    /**
     * The registered slot wins whenever it is non-negative. For example, registered 1 and inserted
     * 0 gives 1; registered -1 and inserted 0 gives 0; both -1 gives -1.
     */
    public static int getPreferredSlot(Context context, String iccid) {
        int slotRegistred = getLastRegisteredSlot(context, iccid);
        int slotInserted = getLastInsertedSlot(context, iccid);
        
        if (slotRegistred == slotInserted) {
            return slotRegistred;
        }
        
        if (slotRegistred >= 0) {
            return slotRegistred;
        }
        
        return slotInserted;
    }
    
    /**
     * @return 最近开启软SIM的时候，软SIM所在的slot索引
     */
    public static int getLatestEnabledSlot() {
        return SettingsHelper.GlobalSettings.getInt(FlymeEnvironment.getAppContext().getContentResolver(), "latest_slot_sim_enabled_slot", -1);
    }

    /**
     * @return 最后开启的virtual SIM的CP TYPE
     */
    public static int getLastEnabledCosType() {
        String type = SettingsHelper.GlobalSettings.getString(FlymeEnvironment.getAppContext().getContentResolver(), "rp_last_cp_type");
        debugSoftSim("getLastEnabledCosType() " + type);
        // Holds the type that recordSoftSimPlugIn copied from "rp_curr_cp_type". A missing or
        // empty value gives -1.
        if (!TextUtils.isEmpty(type)) {
            return Integer.parseInt(type);
        }
        return -1;
    }
    
    public static void recordSoftSimPlugIn(
            String yourPn, String operatorName, String iccid,
            int slot, boolean hasVoice, long allowStartTime,
            int cpType, int suiteType, int suiteId
            ) {
        
        Context context = FlymeEnvironment.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        
        int resolvedCpType = SoftSimServiceBase.resolveCpType(cpType);
        
        // A resolved type of 5 marks the card as custom, which sets the custom field to "1" and
        // "rp_auto_recover" to 0.
        boolean custom = resolvedCpType == 5;
        
        // The field order fixes the positions read by getLatestSoftSimField: 0 yourPn, 1
        // operatorName, 2 slot, 3 iccid, 4 voice flag, 5 allowStartTime, 6 raw cpType, 7 resolved
        // cpType, 8 custom flag, 9 suiteId. An underscore inside any value shifts every later
        // position.
        String str = yourPn
                + "_" + operatorName
                + "_" + slot
                + "_" + iccid
                + "_" + (hasVoice ? 1 : 0)
                + "_" + allowStartTime
                + "_" + cpType
                + "_" + resolvedCpType
                + "_" + (custom ? "1" : "0")
                + "_" + suiteId
                ;
    
        // The current type moves to "rp_last_cp_type" before being replaced, so
        // getLastEnabledCosType reports the type recorded before this plug-in.
        SettingsHelper.GlobalSettings.putString(resolver,
                "rp_last_cp_type",
                SettingsHelper.GlobalSettings.getString(resolver, "rp_curr_cp_type")
        );
    
        SettingsHelper.GlobalSettings.putString(resolver,
                "rp_curr_cp_type",
                String.valueOf(resolvedCpType)
        );
    
        // 记录是否为虚拟卡自动修复策略，自有卡 0，非自有卡 1
        Settings.Global.putInt(
                resolver, "rp_auto_recover", (custom ? 0 : 1)
        );
    
        Settings.Global.putString(
                resolver, "latest_enabled_soft_sim", str
        );

        // 最新开启的SIM卡是否包含语音
        Settings.Global.putInt(
                resolver, "rp_enabled_softsim_voice", Suite.isPackageType(suiteType) ? 1 : 0
        );
    
        // The label follows hasVoice, whereas "rp_enabled_softsim_voice" above follows the suite
        // type.
        Settings.Global.putString(resolver, "rp_card_name", UiUtils.getLabel(hasVoice ? 1 : 0));
        
        debugSoftSim("handleSoftSimPlugIn() " + str);
        
        // onSoftSimEnabled stores the slot and broadcasts only if it is invalid. The enabled
        // broadcast that follows is unconditional, so every plug-in announces enabled=true.
        onSoftSimEnabled(slot);
        broadcastSoftSimEnabled(context, true);
    }
    
    public static String getLatestSoftSimId() {
        return getLatestSoftSimField(0);
    }
    
    public static String getLatestSoftSimOperator() {
        return getLatestSoftSimField(1);
    }
    
    public static String getLatestSoftSimIccid() {
        return getLatestSoftSimField(3);
    }
    
    public static int getLatestSoftSimSlot() {
        // A missing record or field yields "", which fails to parse, so -1 is returned. The
        // cpType, net type and extra accessors below fall back to 0 instead, and the flag falls
        // back to false.
        try {
            return Integer.valueOf(getLatestSoftSimField(2));
        } catch (NumberFormatException e) {
            // Ignore
        }
        return -1;
    }
    
    /**
     * @see #getLastEnabledCosType()
     */
    public static int getLatestSoftSimCpType() {
        try {
            return Integer.valueOf(getLatestSoftSimField(6));
        } catch (NumberFormatException e) {
            // Ignore
        }
        return 0;
    }
    
    public static int getLatestSoftSimNetType() {
        try {
            return Integer.valueOf(getLatestSoftSimField(7));
        } catch (NumberFormatException e) {
            // Ignore
        }
        return 0;
    }
    
    public static int getLatestSoftSimExtra() {
        try {
            return Integer.valueOf(getLatestSoftSimField(9));
        } catch (NumberFormatException e) {
            // Ignore
        }
        return 0;
    }
    
    public static boolean isLatestSoftSimFlagged() {
        try {
            return 1 == Integer.valueOf(getLatestSoftSimField(4));
        } catch (NumberFormatException e) {
            // Ignore
        }
        return false;
    }
    
    /**
     * Splits the stored record on "_". An empty record, or an index at or beyond the field count,
     * returns "". For example, in "a_b_0_x" index 2 gives "0".
     */
    private static String getLatestSoftSimField(int index) {
        String str = SettingsHelper.GlobalSettings.getString(
                FlymeEnvironment.getAppContext().getContentResolver(),
                "latest_enabled_soft_sim"
        );
        
        if (!TextUtils.isEmpty(str)) {
            String[] fields = str.split("_");
            if (fields.length > index) {
                return fields[index];
            }
        }
        return "";
    }
    
    /**
     * The comparison ignores case and is true when either string is a prefix of the other. For
     * example, "abc" and "AB" match, while any argument MediaUtils.isEmpty reports as empty gives
     * false.
     */
    public static boolean isSameOrPrefixed(String a, String b) {
        if (MediaUtils.isEmpty(a) || MediaUtils.isEmpty(b)) {
            return false;
        }
        final String sa = a.toLowerCase();
        final String sb = b.toLowerCase();
        return sa.equals(sb) || sa.startsWith(sb) || sb.startsWith(sa);
    }
    
    // ------------ 日志使用 ------------
    
    private static void logSoftSim(String message) {
        LogUtils.debug("SoftSimUtils", message);
    }
    
    /**
     * Logs only when verbose logging is on; logSoftSim always logs.
     */
    private static void debugSoftSim(String message) {
        if (LogUtils.verboseEnabled) {
            logSoftSim(message);
        }
    }
    
    // -- 工具方法 --
    
    public static boolean isValidCosType(int cosType) {
        // Only cos types 1, 2 and 5 are accepted.
        switch (cosType) {
            case 1:
            case 2:
            case 5:
                return true;
        }
        return false;
    }
    
    /**
     * Valid slots are 0 and 1 only.
     */
    public static boolean isValidSlot(int slotId) {
        return slotId >= 0 && slotId <= 1;
    }

    public static boolean isValidMmoSlot(int slotId) {
        // Any non-negative slot, including slot 0, is valid; -1 means no slot.
        return slotId >= 0 && slotId != -1;
    }
    
}
