/*
 * Static helpers for the roaming-pay screens. They build styled text with spans, format dates and
 * numbers, map numeric order status codes to string resource ids, compose order titles, test
 * whether the app or an activity is in front, and read cached labels. Several helpers take their
 * Context from FlymeEnvironment.getAppContext() instead of a parameter, so they depend on that
 * context being available. The three label fields are process-wide caches filled lazily.
 * getOrderStatusResId and getOrderStateResId read the same status codes but map several of them to
 * different texts.
 */
package com.alnovia.roamingpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.widget.Toast;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SettingsHelper;
import com.meizu.common.widget.CompleteToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UiUtils {

    /**
     * Lazily filled caches in which an empty string means not loaded yet. A lookup that yields
     * empty or null is therefore tried again on the next call, and a null result is returned as
     * null.
     */
    private static String appName = "";
    private static String softSimHomeLabel = "";
    private static String roamingLabel = "";

	/**
	 * A new SimpleDateFormat is built on each call because instances are not thread-safe. The
	 * pattern uses the default time zone and locale, has no zero padding on month, day or hour,
	 * and puts two spaces before the time.
	 */
	public static String formatDate(long date) {
		return new SimpleDateFormat("yyyy/M/d  H:mm").format(new Date(date));
	}

	/**
	 * One foreground colour span covers the whole text. text must be non-null because its length
	 * sets the span end.
	 */
	public static CharSequence colorText(String text, int color) {
		ForegroundColorSpan itemColorSpan = new ForegroundColorSpan(color);
		SpannableString itemDesSpan = new SpannableString(text);
		itemDesSpan.setSpan(itemColorSpan, 0, text.length(), 0);
		return itemDesSpan;
	}

	/**
	 * Colours only the first occurrence of highlightStr. If it is absent, the plain text is
	 * returned uncoloured.
	 */
	public static CharSequence highlightText(String string1, String highlightStr, int color) {
		if (string1 == null) {
			return "";
		}
		if (TextUtils.isEmpty(highlightStr)) {
			return string1;
		}
		// indexOf is case-sensitive. For example, "abcabc" with "bc" gives begin 1 and end 3, so
		// only characters 1 and 2 are coloured.
		int beginIndex = string1.indexOf(highlightStr);
		if (beginIndex < 0) {
			return string1;
		}
		int endIndex = beginIndex + highlightStr.length();
		return colorRange(string1, beginIndex, endIndex, color);
	}

    /**
     * Colours the half-open range [beginIndex, endIndex). A colour of 0 returns the text unstyled,
     * so fully transparent black can never be applied. The caller must keep endIndex within the
     * text and not below beginIndex.
     */
    public static CharSequence colorRange(String text, int beginIndex, int endIndex, int color) {
        // A negative begin or a non-positive end yields an empty string.
        if (text == null || beginIndex < 0 || endIndex <= 0) {
			return "";
		}
		if (color == 0) {
			return text;
		}
        if (beginIndex >= 0) {
            ForegroundColorSpan itemColorSpan = new ForegroundColorSpan(color);
            SpannableString itemDesSpan = new SpannableString(text);
            itemDesSpan.setSpan(itemColorSpan, beginIndex, endIndex, 0);
            return itemDesSpan;
        }
        return text;
    }

	/**
	 * 划分关键词的色彩和样式
	 *
	 * @param text               对compact模式的文本内容格式化
	 * @param compactNameColor   需要转换的颜色，0表示无需转换，使用源颜色
	 * @param suiteNameColor     需要转换的颜色，0表示无需转换，使用源颜色
	 * @param compactNameSize    需要转换的大小，0表示无需转换，使用源大小（像素不乘以分辨率，用于Span转换）
	 * @param suiteNameSize      需要转换的大小，0表示无需转换，使用源大小（像素不乘以分辨率，用于Span转换）
	 * @param compactNameType    需要转换的字体，null表示无需转换，使用源字体
	 * @param suiteNameType      需要转换的字体，null表示无需转换，使用源字体
	 */
    public static CharSequence styleKeywords(String text, String compactName, String suiteName,
                                             int compactNameColor, int suiteNameColor, int compactNameSize, int suiteNameSize,
                                             String compactNameType, String suiteNameType) {
        // Holds the text built so far. Each style step wraps it in a new SpannableString, which
        // copies the spans already set, so colour, size and typeface stack on the same range.
        CharSequence spannable1;
        String sourceContent = text;
        if (TextUtils.isEmpty(sourceContent)) {
            return sourceContent;
        }

        //==================================compact
        if (!TextUtils.isEmpty(compactName) && sourceContent.contains(compactName)) {
            int begin = sourceContent.indexOf(compactName);
            int end = begin + compactName.length();

            if (compactNameColor != 0) {
                Spannable spannable2 = new SpannableString(sourceContent);
                spannable2.setSpan(new ForegroundColorSpan(compactNameColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable1 = spannable2;
            } else {
                spannable1 = sourceContent;
            }

            if (compactNameSize > 0) {
                Spannable spannable2 = new SpannableString(spannable1);
                spannable2.setSpan(new AbsoluteSizeSpan(compactNameSize), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable1 = spannable2;
            }

            if (!TextUtils.isEmpty(compactNameType)) {
                Spannable spannable2 = new SpannableString(spannable1);
                spannable2.setSpan(new TypefaceSpan(compactNameType), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable1 = spannable2;
            }
        } else {
            spannable1 = sourceContent;
        }

        //==================================suiteName
        if (!TextUtils.isEmpty(suiteName) && sourceContent.contains(suiteName)) {
            int firstIndex = sourceContent.indexOf(suiteName);
            int lastIndex = firstIndex + suiteName.length();
            if (suiteNameColor != 0) {
                Spannable span2 = new SpannableString(spannable1);
                span2.setSpan(new ForegroundColorSpan(suiteNameColor), firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable1 = span2;
            }
            if (suiteNameSize > 0) {
                Spannable span2 = new SpannableString(spannable1);
                span2.setSpan(new AbsoluteSizeSpan(suiteNameSize), firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable1 = span2;
            }
            if (!TextUtils.isEmpty(suiteNameType)) {
                Spannable span = new SpannableString(spannable1) ;
                span.setSpan(new TypefaceSpan(suiteNameType), firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable1 = span;
            }
        }
        return spannable1;
    }

	/**
	 * A timestamp of 0 or below is returned as its number, for example "0". Other values are
	 * formatted by the system with date, time and year for the app context's locale.
	 */
	public static String formatTimestamp(long timestamp) {
		if (timestamp <= 0) {
			return String.valueOf(timestamp);
		}
		Context context = FlymeEnvironment.getAppContext();
		return DateUtils.formatDateTime(context, timestamp,
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
	}

	/**
	 * A value that rounds to a whole number prints without decimals, for example 3.0 becomes "3".
	 */
	public static String formatFloatTime(float time) {
		return formatNumber(RoamingPayUtils.roundToTwoDecimals(time));
	}

	/**
	 * Maps an order's status code to a string resource for list display. Code 2 shows spent unless
	 * isOverdue() is true, and code 101 shows paused or unactivated depending on isPaused().
	 */
	public static int getOrderStatusResId(Order order) {
		int order_text = 0;
		switch (order.getStatus()) {
			case 0:
			case 202:
				order_text = R.string.history_order_status_unactivated;
				break;
			case 1:
			case 105:
			case 201:
				order_text = R.string.order_status_paused;
				break;
			case 2:
				order_text = R.string.history_order_status_spent;
				if (order.isOverdue()) {
					order_text = R.string.history_order_state_overdue;
				}
				break;
			case 3:
				order_text = R.string.history_order_state_overdue;
				break;
			case 4:
				order_text = R.string.order_details_state_refunded;
				break;
			case 6:
				order_text = R.string.history_order_status_spent;
				break;
			case 7:
				order_text = R.string.order_details_state_refunding;
				break;
			case 8:
				order_text = R.string.order_details_state_buy_failure;
				break;
			case 101:
				if (order.isPaused()) {
					order_text = R.string.order_status_paused;
				} else {
					order_text = R.string.history_order_status_unactivated;
				}
				break;
			case 102:
			case 104:
				order_text = R.string.history_order_state_using;
				break;
		}
		// Codes with no case here fall back on validity. For example, status 5 shows as in use for
		// a valid order and as overdue otherwise.
		if(order_text == 0) {
			if(order.isValid()) {
				order_text = R.string.history_order_state_using;
			} else {
				order_text = R.string.history_order_state_overdue;
			}
		}
		return order_text;
	}

	/**
	 * Codes 101, 102, 201 and 202 map to the enabling, disabling and creating texts, and a
	 * trailing " .." is appended to them.
	 */
	public static String getStatusText(int type) {
		Context context = FlymeEnvironment.getAppContext();
		switch (type) {
			case 101:
			case 102:
			case 201:
			case 202:
				return context.getString(getOrderStateResId(type)) + " ..";
			default:
				return context.getString(getOrderStateResId(type));
		}
	}

	/**
	 * status starts at the spent text, which codes 2 and 6 keep by breaking without a change. Any
	 * unlisted code, such as 5 or 103, gets the pause text. Unlike getOrderStatusResId, code 104
	 * maps to enabled here, not using.
	 */
	public static int getOrderStateResId(int type) {
		int status = R.string.history_order_status_spent;
		switch (type) {
			case 0:
				status = R.string.history_order_state_created;
				break;
			case 1:
			case 105:
				status = R.string.history_order_state_pause;
				break;
			case 2:
			case 6:
				break;
			case 3:
				status = R.string.history_order_state_overdue;
				break;
			case 4:
				status = R.string.order_details_state_refunded;
				break;
			case 101:
				status = R.string.order_action_btn_text_enabling;
				break;
			case 102:
				status = R.string.order_action_btn_text_disabling;
				break;
			case 104:
				status = R.string.history_order_state_enabled;
				break;
			case 201:
			case 202:
				status = R.string.order_action_btn_text_creating;
				break;
			default:
				status = R.string.history_order_state_pause;
				break;
		}
		return status;
	}

	/**
	 * With showDynamicAmount the title is amount, space, time unit, then the suite name with no
	 * space. For example, amount 3, cycle type 1 and name X give "3", a space, the day unit, then
	 * X. The area name is then prefixed, followed by a space only in that mode. An area name that
	 * is empty or a single space is left out.
	 */
	public static String buildOrderTitle(Order dataOrder, boolean showDynamicAmount) {
		if (dataOrder == null) {
			return "";
		}
		String areaName = dataOrder.getAreaName();
		String title = null;
		if (showDynamicAmount) {
			int cycleType = dataOrder.getSuiteCycleType();
			String type = UiUtils.getTimeUnit(cycleType);
			title = dataOrder.amount + " " + type + getSuiteName(dataOrder);
		} else {
			title = getSuiteName(dataOrder);
		}
		if (!TextUtils.isEmpty(areaName) && !" ".equals(areaName)) {
			if (showDynamicAmount) {
				title = areaName + " " + title;
			} else {
				title = areaName + title;
			}
		}
		return title;
	}

	/**
	 * Prefers the display name, then the suite name. Only when both are empty is a name built from
	 * getNamePrefix() plus a fixed label chosen by cycle type, and unknown types share the label
	 * of type 3.
	 */
	public static String getSuiteName(Order order) {
		if (!TextUtils.isEmpty(order.getDisplayName())) {
			return order.getDisplayName();
		} else if (!TextUtils.isEmpty(order.getSuiteName())) {
			return order.getSuiteName();
		}

		String suiteType = "";
		switch (order.getSuiteCycleType()) {
			case 1:
				suiteType = "无限流量包";
				break;
			case 2:
				suiteType = "无限语音包";
				break;
			case 3:
				suiteType = "流量包";
				break;
			case 4:
				suiteType = "语音包";
				break;
			case 5:
				suiteType = "无限流量语音包";
				break;
			default:
				suiteType = "流量包";
		}

		return order.getNamePrefix() + suiteType;
	}

	/**
	 * Spans only the first match, found by indexOf on the string forms, so substring must occur in
	 * superstring.
	 */
	public static CharSequence boldSubstring(CharSequence superstring, CharSequence substring) {
		StyleSpan bold = new StyleSpan(Typeface.NORMAL);
		SpannableString content = new SpannableString(superstring);
		int start = superstring.toString().indexOf(substring.toString());
		content.setSpan(bold, start, start + substring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return content;
	}

	/**
	 * Cycle types 1, 2 and 5 and any unknown type use days, 4 uses minutes and 3 uses M.
	 * buildOrderTitle puts this unit after the amount.
	 */
	public static String getTimeUnit(int cycleType) {
		String type = "天";
		switch (cycleType) {
			case 1:
			case 2:
				type = "天";
				break;
			case 5:
				type = "天";
				break;
			case 4:
				type = "分钟";
				break;
			case 3:
				type = "M";
				break;
		}
		return type;
	}

	/**
	 * Truncates to int and compares back. Whole values print without a decimal point (4.0 gives
	 * "4"), and others use Float.toString (4.25 gives "4.25"). Values beyond int range clamp on
	 * the cast, never compare equal, and so print in float form.
	 */
	public static String formatNumber(float number) {
		int num = (int) number;
		if (number == num) {
			return String.valueOf(num);
		} else {
			return String.valueOf(number);
		}
	}

	@SuppressLint("NewApi")
	public static boolean isAppForeground() {
		Context context = FlymeEnvironment.getAppContext();
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one in front, and compares its top activity's package
		// with this app's package.
		List<RunningTaskInfo> lr = am.getRunningTasks(1);
		LogUtils.debug("Utils", "isForeground: " + lr);
		if (lr == null || lr.size() <= 0 || lr.get(0) == null) {
			return false;
		}
		return context.getPackageName().equals(lr.get(0).topActivity.getPackageName());
	}

	@SuppressLint("NewApi")
	public static boolean isTopActivity(Activity activity) {
		boolean isTop = false;
		if (activity == null) {
			return isTop;
		}

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> rt = am.getRunningTasks(1);
		if (rt == null || rt.size() <= 0) {
			return isTop;
		}

		RunningTaskInfo tk = rt.get(0);
		// numRunning above 1 means other activities run in the front task, so this one does not
		// count as top, and 0 also leaves the result false. Callers use a true result to decide
		// whether to open the suites screen before leaving.
		if (tk == null || tk.numRunning > 1) {
			return isTop;
		} else if (tk.numRunning == 1) {
			isTop = TextUtils.equals(activity.getComponentName().getClassName(), tk.topActivity.getClassName());
		}

		return isTop;
	}

	/**
	 * Uses the application context, so a centred short toast can be shown from code that has no
	 * activity.
	 */
	public static void showToast(int msgId) {
		Context context = FlymeEnvironment.getAppContext();
		CompleteToast toast = CompleteToast.makeText(context, msgId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

    public static String getAppName() {
		if (TextUtils.isEmpty(appName)) {
			Context context = FlymeEnvironment.getAppContext();
			if (context != null) {
				appName = context.getString(R.string.app_name);
			}
		}
        return appName;
    }

    /**
     * Reads secure setting label_softsim_home on first use. Once a non-empty value is cached,
     * later changes to that setting are not seen for the life of the process.
     */
    public static String getSoftSimHomeLabel() {
        if (TextUtils.isEmpty(softSimHomeLabel)) {
            Context context = FlymeEnvironment.getAppContext();
            if (context != null) {
                softSimHomeLabel = SettingsHelper.SecureSettings.
                        getString(context.getContentResolver(), "label_softsim_home");
			}
		}
		return softSimHomeLabel;
	}

	public static String getRoamingLabel() {
		if (TextUtils.isEmpty(roamingLabel)) {
			Context context = FlymeEnvironment.getAppContext();
			if (context != null) {
				roamingLabel = SettingsHelper.SecureSettings.
						getString(context.getContentResolver(), "label_softsim_roaming");
			}
		}
		return roamingLabel;
	}

    /**
     * Type 1 selects the home label, and every other value, including 0, selects the roaming
     * label.
     */
    public static String getLabel(int roamingType) {
		return (roamingType == 1) ? getSoftSimHomeLabel() : getRoamingLabel();
	}

	public static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		boolean isInBackground = true;
		// Logged as the process name when no running process matches the package.
		String processName = "empty";
		// Only foreground or visible importance counts as not in background. With no matching
		// process the result stays true, and when several processes match, the last one decides.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				processName = appProcess.processName;
				// BACKGROUND=400 EMPTY=500 FOREGROUND=100
				// GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					isInBackground = true;
				} else if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| appProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					isInBackground = false;
				} else {
					isInBackground = true;
				}
			}
		}
		if (isInBackground) {
			LogUtils.debug("Utils", "后台" + ":" + processName);
		} else {
			LogUtils.debug("Utils", "前台" + "+" + processName);
		}
		return isInBackground;
	}

}
