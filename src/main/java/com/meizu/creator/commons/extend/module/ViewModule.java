/*
 * Shows native toasts, dialogs and pickers from Weex JavaScript on the UI thread, built against
 * the hosting activity. Each user choice goes back through the optional JSCallback as a success
 * response: "cancel", "positive", "negative", a zero-based item index, a date or a time.
 * showDialog picks one of three layouts from the type field of a JSON string parsed into
 * DialogParams, and any other type shows nothing. getTextWidth and getStatusBarHeight run off the
 * UI thread and return numbers directly.
 */
package com.meizu.creator.commons.extend.module;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.common.R;
import com.meizu.common.util.LunarCalendar;
import com.meizu.common.widget.CompleteToast;
import com.meizu.common.widget.CustomDatePickerDialog;
import com.meizu.common.widget.DatePicker;
import com.meizu.common.widget.TimePicker;
import com.meizu.common.widget.TimePickerDialog;
import com.meizu.creator.commons.extend.data.DialogParams;
import com.meizu.creator.commons.extend.model.ModelCallback;
import com.meizu.creator.commons.extend.model.ModelData;
import com.meizu.creator.commons.extend.model.ModelDataManager;
import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.meizu.creator.commons.extend.module.base.Response;
import com.meizu.creator.commons.utils.ColorUtil;
import com.meizu.creator.commons.utils.Utils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.g;
import com.taobao.weex.utils.ImgURIUtil;
import com.taobao.weex.utils.WXViewUtils;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.ShowAtBottomAlertDialog;

import java.math.BigDecimal;
import java.util.Calendar;

public class ViewModule extends BaseModule {
    private static final String TAG = "ViewModule";

    /**
     * Accepted values of the DialogParams type field, matched exactly and case-sensitively.
     */
    private static final String TYPE_TWO_BTN = "two_btn";
    private static final String TYPE_HANDLE_SELECT = "handle_select";
    private static final String TYPE_BOTTOM_SELECT = "bottom_select";

    @JSMethod(uiThread = true)
    public void showCompleteToast(String title, String icon) {
        // An icon with the local scheme is loaded at once from the app. Any other URI is fetched
        // as a bitmap through ModelDataManager, and the toast appears only when the fetch
        // finishes.
        final Uri uri = Uri.parse(icon);
        if (TextUtils.equals(uri.getScheme(),"local")) {
            Drawable drawable = ImgURIUtil.getDrawableFromLoaclSrc(mWXSDKInstance.getContext(), uri);
            CompleteToast.makeText(mWXSDKInstance.getContext(), title, drawable, 0).show();
        } else {
            ModelDataManager.getInstance(mWXSDKInstance.getContext()).getBitmapByUrl(icon, new ModelCallback() {
                @Override
                public void onFinish(ModelData data) {
                    // A non-zero result shows no toast at all. onError still shows the title,
                    // without an icon.
                    if (data.result == 0) {
                        Bitmap bitmap = (Bitmap) data.data;
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        CompleteToast.makeText(mWXSDKInstance.getContext(), title, drawable, 0).show();
                    }
                }

                @Override
                public void onError(int errorCode, String errorImformation) {
                    CompleteToast.makeText(mWXSDKInstance.getContext(), title, 0).show();
                }
            });
        }
    }

    @JSMethod(uiThread = true)
    public void showDialog(String msg, @Nullable final JSCallback callback) {
        try {
            // Anything thrown from here on is printed and swallowed by the catch below, e.g. bad
            // JSON, missing data or an unparseable color. In that case no dialog appears and the
            // callback is never invoked.
            final DialogParams Params = JSON.parseObject(msg, DialogParams.class);
            AlertDialog.a_2 alert_view;
            if (!Params.isIsnight()) {
                alert_view = new AlertDialog.a_2(getActivity());
            } else {
                // isnight selects a dark alert style, looked up by name in the host package's
                // resources.
                int themeResId = mWXSDKInstance.getContext().getResources().getIdentifier("Theme.Flyme.AppCompat.Light.Dialog.Alert.Dark", "style", mWXSDKInstance.getContext().getPackageName());
                alert_view = new AlertDialog.a_2(getActivity(), themeResId);
            }

            // two_btn shows the title with a positive and a negative button. The result string
            // names which button was pressed.
            if (TextUtils.equals(Params.getType(), TYPE_TWO_BTN)) {
                alert_view.b(android.R.attr.alertDialogIcon)
                        .a(Params.getData().getTitle())
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Every listener here reports only while getActivity is non-null
                                // and a callback was supplied.
                                if (getActivity() != null && callback != null) {
                                    callback.invoke(Response.getInstance().getSuccessResponse("cancel"));
                                }
                            }
                        })
                        .a(Params.getData().getPositivebtn(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() != null && callback != null) {
                                    callback.invoke(Response.getInstance().getSuccessResponse("positive"));
                                }
                            }
                        })
                        .b(Params.getData().getNegativebtn(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() != null && callback != null) {
                                    callback.invoke(Response.getInstance().getSuccessResponse("negative"));
                                }
                            }
                        }).c();
            } else if (TextUtils.equals(Params.getType(), TYPE_HANDLE_SELECT)) {
                alert_view.a(Params.getData().getTitle())
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (getActivity() != null && callback != null) {
                                    callback.invoke(Response.getInstance().getSuccessResponse("cancel"));
                                }
                            }
                        })
                        .a(Params.getData().getItems(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() != null && callback != null) {
                                    // which is the zero-based position in the items array, sent as
                                    // a string, e.g. tapping the second item yields "1".
                                    callback.invoke(Response.getInstance().getSuccessResponse(String.valueOf(which)));
                                }
                            }
                        }, false).c();
            } else if (TextUtils.equals(Params.getType(), TYPE_BOTTOM_SELECT)) {
                DialogParams.data data = Params.getData();
                ColorStateList[] colorlist = null;

                // Each item color string becomes a ColorStateList with the same color in all four
                // states. Without itemcolors, colorlist stays null and is passed as null.
                if (data.getItemcolors() != null) {
                    int length = data.getItemcolors().length;
                    colorlist = new ColorStateList[length];
                    for (int i = 0; i < length; i++) {
                        int nColor = Color.parseColor(data.getItemcolors()[i]);
                        colorlist[i] = ColorUtil.createColorStateList(nColor, nColor, nColor, nColor);
                    }
                }
                ShowAtBottomAlertDialog.a_2 mBuilder = new ShowAtBottomAlertDialog.a_2(getActivity());
                mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (getActivity() != null && callback != null) {
                            callback.invoke(Response.getInstance().getSuccessResponse("cancel"));
                        }
                    }
                });
                mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
                // The night mode color is applied only when one is given. An invalid string makes
                // parseColor throw, and the outer handler catches it.
                if (!TextUtils.isEmpty(Params.getNightmodecolor())) {
                    mBuilder.c(Color.parseColor(Params.getNightmodecolor()));
                }
                mBuilder.b(data.getItems(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null && callback != null) {
                            callback.invoke(Response.getInstance().getSuccessResponse(String.valueOf(which)));
                        }
                    }
                }, true, colorlist).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void showDatePickerDialog(JSONObject value, @Nullable final JSCallback callback) {
        Calendar c = Calendar.getInstance();
        // getIntValue yields 0 for a missing key. So 0 in year, month or day means take the
        // current calendar value, and 0 in maxyear or minyear leaves that bound unset.
        int year = value.getIntValue("year");
        int month = value.getIntValue("month");
        int day = value.getIntValue("day");
        int maxYear = value.getIntValue("maxyear");
        int minYear = value.getIntValue("minyear");
        if (year == 0) {
            year = c.get(Calendar.YEAR);
        }
        if (month == 0) {
            month = c.get(Calendar.MONTH);
        }
        if (day == 0) {
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog(getActivity(),
                new CustomDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        if (callback == null) {
                            return;
                        }
                        // A solar date reports its month one-based as a number. A lunar date
                        // reports the month's name from resources.
                        String Month = "";
                        boolean isLunar = view.isLunar();
                        if (!isLunar) {
                            Month = String.valueOf(monthOfYear + 1);
                        } else {
                            monthOfYear = monthOfYear + 1;
                            int leapMonth = LunarCalendar.leapMonth(year);
                            String[] lunarMonth = getActivity().getResources().getStringArray(
                                    R.array.mc_custom_time_picker_lunar_month);
                            String leapMonthText = getActivity().getResources().getString(
                                    R.string.mc_time_picker_leap);
                            // In a year with a leap month, the picker counts that leap month as an
                            // extra slot right after it. With leapMonth 4, index 4 becomes 5 and
                            // equals leapMonth plus one, giving the leap text plus lunarMonth[3].
                            // Index 5 becomes 6 and steps back to 5, giving lunarMonth[4]. With no
                            // leap month, index 2 becomes 3, giving lunarMonth[2].
                            if (leapMonth != 0 && monthOfYear > leapMonth) {
                                if (monthOfYear - 1 == leapMonth) {
                                    monthOfYear = monthOfYear - 1;
                                    Month = leapMonthText + lunarMonth[monthOfYear - 1];
                                } else {
                                    monthOfYear = monthOfYear - 1;
                                    Month = lunarMonth[monthOfYear - 1];
                                }
                            } else {
                                Month = lunarMonth[monthOfYear - 1];
                            }
                        }

                        // Year and day are sent as decimal strings, and the month as built above.
                        callback.invoke(Response.getInstance().getDatePicker(String.valueOf(year), Month, String.valueOf(dayOfMonth)));
                    }
                }, year, month, day);

        // The year bounds are set after construction and before show, so they take effect for the
        // first display.
        if (maxYear != 0) {
            customDatePickerDialog.setMaxYear(maxYear);
        }
        if (minYear != 0) {
            customDatePickerDialog.setMinYear(minYear);
        }
        customDatePickerDialog.show();
    }

    @JSMethod(uiThread = true)
    public void showTimePickerDialog(@Nullable final JSCallback callback) {
        Calendar c = Calendar.getInstance();
        // The picker starts at the current hour and minute and follows the activity's 12- or
        // 24-hour format setting.
        TimePickerDialog customDatePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        if (callback != null) {
                            // hourOfDay and minute are passed as the picker delivers them.
                            callback.invoke(Response.getInstance().getTimePicker(hourOfDay, minute));
                        }
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
        customDatePickerDialog.show();
    }

    //单位px
    @JSMethod(uiThread = false)
    public float getTextWidth(String text, float fontSize) {
        // Without an activity there is no display metrics source, so the width is reported as 0.
        if (getActivity() == null) {
            return 0;
        }
        float textWidth = 0;
        float scale = getActivity().getResources().getDisplayMetrics().scaledDensity;
        // fontSize is converted to pixels for this instance's viewport width. It is then rounded
        // to whole scaled-density units before measuring, so the paint matches a size a text view
        // would use.
        int size = (int) WXViewUtils.getRealPxByWidth(fontSize, mWXSDKInstance.getInstanceViewPortWidth());
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size);
        // Example: with scaledDensity 2, a 45 px size gives 22.5, which rounds half up to 23, so
        // the text is measured at 46 px. With scaledDensity 3, a 42 px size gives exactly 14, so
        // it is measured at 42 px.
        int adp = new BigDecimal(absoluteSizeSpan.getSize() / scale).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        TextPaint paint = new TextPaint();
        paint.setTextSize(adp * scale);
        textWidth = paint.measureText(text);
        // At scaledDensity 2 or below, the scale value itself is added to the measured width, e.g.
        // a measured 100 px at scaledDensity 2 returns 102.
        if (scale > 2) {
            return textWidth;
        } else {
            return textWidth + scale;
        }
    }

    @JSMethod(uiThread = false)
    public float getStatusBarHeight() {
        // The status bar height in pixels is converted to dips by Utils.px2dip before it is
        // returned to the script.
        return Utils.px2dip(g.f(), Utils.getStatusBarHeight(g.f()));
    }


    /**
     * The module holds no state beyond constants, and the dialogs it shows are not kept, so there
     * is nothing to release.
     */
    @Override
    public void dispose() {

    }
}
