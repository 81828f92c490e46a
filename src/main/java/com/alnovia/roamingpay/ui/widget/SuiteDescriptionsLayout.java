/*
 * Renders a suite's description lines as rows under a title, reusing child views across calls and
 * removing surplus ones. One row's phone number and one row's service-terms word become coloured,
 * tappable spans. Tapping the phone opens a menu of phone actions. Tapping the terms word shows
 * either asset text in a dialog or, in compact mode, a WebView dialog that falls back through URLs
 * on load errors. The fields currentUrl and pageLoaded are shared by showServiceTermsWeb, its
 * WebViewClient and its Handler to decide when the page is revealed.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnovia.auth.HomeDataUtils;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import flyme.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SuiteDescriptionsLayout extends LinearLayout {
    /**
     * URL most recently requested in the web terms dialog. onPageFinished compares against it so
     * that only the finish of that URL counts.
     */
    private String currentUrl;
    /**
     * Set false before each web load and true once the current URL finishes. The delayed handler
     * message reveals the page only if this is already true.
     */
    private boolean pageLoaded;

    public SuiteDescriptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child 0 is the title, and the description row with number n sits at child n. A repeat call
     * refills existing rows in place, appends missing ones and trims leftovers.
     */
    public void showDescriptions(Suite suite) {
        if (suite == null) {
            return;
        }
        int textColor = getContext().getResources().getColor(R.color.current_theme_color);
        int childCount = getChildCount();
        boolean hasTitleView;
        // Any existing child is taken to mean the title was added by an earlier call.
        if (childCount > 0) {
            hasTitleView = true;
        } else {
            hasTitleView = false;
        }
        if (!hasTitleView) {
            View title = View.inflate(getContext(), R.layout.suite_descriptions_title_view, null);
            ((TextView) title.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.black_50));
            addView(title);
            LayoutParams params = (LayoutParams) title.getLayoutParams();
            params.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.suite_description_title_centent_separator);
            title.setLayoutParams(params);
        }
        CharSequence[] descriptions = suite.getDescriptions(getContext());
        // Returning here leaves rows from a previous call on screen.
        if (descriptions == null) {
            return;
        }
        // Starts at 1 because child 0 is the title. After the loop it equals the number of
        // children that should remain.
        int rowIndex = 1;
        for (int i = 0; i < descriptions.length; i++) {
            CharSequence text = descriptions[i];
            // Empty entries and single-space entries take no row number. For example, {"a", " ",
            // "b"} yields rows 1 and 2.
            if (!" ".equals(text) && !TextUtils.isEmpty(text)) {
                String index = rowIndex + ".";
                boolean isNew = true;
                // Reuses a child only when one already exists at this index. For example, with
                // childCount 3 (title plus two rows), the third row gets rowIndex 3 and is
                // inflated.
                if (hasTitleView && rowIndex < childCount) {
                    isNew = false;
                }
                View layout;
                if (isNew) {
                    layout = View.inflate(getContext(), R.layout.suite_description_row, null);
                } else {
                    layout = getChildAt(rowIndex);
                }
                TextView rowIndexView = (TextView) layout.findViewById(R.id.row_index);
                View indicator = layout.findViewById(R.id.des_row_ind);
                TextView rowText = (TextView) layout.findViewById(R.id.text);
                // The numeric label is hidden and the dot indicator is shown instead.
                rowIndexView.setVisibility(View.GONE);
                indicator.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(text)) {
                    layout.setVisibility(View.INVISIBLE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                    // Compares the raw array index i, not rowIndex, so skipped blank entries still
                    // count toward getPhoneRowIndex.
                    if (i == suite.getPhoneRowIndex() && !TextUtils.isEmpty(suite.cpPhone)) {
                        String content = text.toString();
                        final String phone = suite.cpPhone;
                        int start = content.indexOf(phone);
                        int end = start + phone.length();
                        SpannableString spannableString = new SpannableString(content);
                        // If the phone is not in the text, start is -1 and no span is set, so the
                        // text shows plain.
                        if (start >= 0 && end > start) {
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    SuiteDescriptionsLayout.this.showPhoneActions(suite);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    // Removes the underline, so only the colour span marks the
                                    // link.
                                    ds.setUnderlineText(false);
                                }
                            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(textColor), start, end, 0);
                        }
                        rowText.setText(spannableString);
                        // Without LinkMovementMethod the ClickableSpan would not receive taps.
                        rowText.setMovementMethod(LinkMovementMethod.getInstance());
                    } else if (i == suite.getTermsRowIndex()) {
                        // Only the first occurrence of the localised service_terms string is made
                        // tappable.
                        String content = text.toString();
                        String word = getResources().getString(R.string.service_terms);
                        int start = content.indexOf(word);
                        int end = start + word.length();
                        SpannableString spannable = new SpannableString(content);
                        if (start >= 0 && end > start) {
                            spannable.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    SuiteDescriptionsLayout.this.showServiceTerms(suite);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new ForegroundColorSpan(textColor), start, end, 0);
                        }
                        rowText.setText(spannable);
                        rowText.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        rowText.setText(text);
                    }
                }
                rowIndex++;
                // New rows are appended right after being filled, which keeps child index equal to
                // the row number.
                if (isNew) {
                    addView(layout);
                }
            }
        }
        // Trims rows left from a longer earlier list. For example, with childCount 5 and two rows
        // shown, rowIndex is 3 and removeViews(3, 2) runs. On a first call childCount is 0, so
        // nothing is removed.
        if (childCount > rowIndex) {
            removeViews(rowIndex, childCount - rowIndex);
        }
    }

    /**
     * Compact mode loads the terms from the web; otherwise the asset text is shown in a plain OK
     * dialog.
     */
    private void showServiceTerms(Suite suite) {
        if (suite.isCompactMode()) {
            showServiceTermsWeb(suite);
            return;
        }
        View view = View.inflate(getContext(), R.layout.service_terms_view, null);
        ((TextView) view.findViewById(R.id.service_terms_text)).setText(buildServiceTermsText(getContext(), suite));
        new AlertDialog.Builder(getContext(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert).setView(view)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Returns "Not Found." on null input. When cpName contains the given literal, the first asset
     * is returned as is. Otherwise the second asset is used as a format pattern with cpName as its
     * argument.
     */
    private static String buildServiceTermsText(Context context, Suite suite) {
        if (suite == null || context == null) {
            return "Not Found.";
        }
        String content;
        if (suite.cpName != null && suite.cpName.contains("\u7ea2\u8336")) {
            content = readAssetText(context, "service_terms_rt.txt");
        } else {
            content = String.format(readAssetText(context, "service_terms_263.txt"), new Object[]{suite.cpName});
        }
        return content;
    }

    /**
     * Returns an empty string if the asset cannot be opened. The stream is closed on every exit
     * path.
     */
    private static String readAssetText(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        String text = "";
        try {
            is = assetManager.open(fileName);
            text = readStream(is);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        return text;
    }

    /**
     * Appends each line plus "\n", so the result ends with a newline and CRLF line endings become
     * LF. A read error stops the loop and returns what was gathered so far. The reader uses the
     * platform default charset.
     */
    private static String readStream(InputStream stream) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String ln = bufferedReader.readLine();
                if (ln == null) {
                    break;
                }
                builder.append(ln);
                builder.append("\n");
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e2) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                }
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
        return builder.toString();
    }

    private void showPhoneActions(final Suite suite) {
        // The item index maps 0 to dial, 1 to SMS, 2 to copy and 3 to add-contact, so this switch
        // must follow the order of R.array.phone_operations. The number is trimmed for the intents
        // but copied to the clipboard untrimmed.
        new AlertDialog.Builder(getContext(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert).setTitle(suite.cpPhone).setItems(R.array.phone_operations, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent;
                switch (which) {
                    case 0:
                        intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + suite.cpPhone.trim()));
                        RoamingPayUtils.startActivitySafely(SuiteDescriptionsLayout.this.getContext(), intent);
                        return;
                    case 1:
                        intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + suite.cpPhone.trim()));
                        RoamingPayUtils.startActivitySafely(SuiteDescriptionsLayout.this.getContext(), intent);
                        return;
                    case 2:
                        ((ClipboardManager) SuiteDescriptionsLayout.this.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("text", suite.cpPhone));
                        return;
                    case 3:
                        intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra("phone", suite.cpPhone.trim());
                        RoamingPayUtils.startActivitySafely(SuiteDescriptionsLayout.this.getContext(), intent);
                        return;
                    default:
                        return;
                }
            }
        }, false).show();
    }

    /**
     * Keeps the WebView hidden behind the loading view until both 1200 ms have passed and the
     * current URL has finished; whichever happens second reveals it. For example, a finish at 500
     * ms waits for the message at 1200 ms, while a finish at 2000 ms reveals at once because the
     * message has already run.
     */
    private void showServiceTermsWeb(final Suite suite) {
        View termsView = View.inflate(getContext(), R.layout.hsuite_service_terms_view, null);
        final View loadingView = termsView.findViewById(R.id.rp_loading_view);
        final WebView webView = (WebView) termsView.findViewById(R.id.service_terms_webview);
        webView.setVisibility(View.INVISIBLE);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (SuiteDescriptionsLayout.this.pageLoaded) {
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Resetting before scheduling stops a true value left by an earlier dialog from revealing
        // this page early.
        this.pageLoaded = false;
        handler.sendEmptyMessageDelayed(1, 1200);
        String termsUrl = HomeDataUtils.getServiceTermsUrl(suite);
        final String fallbackUrl = HomeDataUtils.getServiceTermsPath(suite.cpId);
        final String defaultUrl = HomeDataUtils.getDefaultServiceTermsUrl();
        webView.setWebViewClient(new WebViewClient() {
            // currentUrl is updated before loading so that onPageFinished accepts the finish of
            // the new URL.
            private void redirectTo(String url) {
                SuiteDescriptionsLayout.this.currentUrl = url;
                webView.loadUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.debug("SuiteDescriptionsLayout", "onReceivedError description :" + description + ", url: " + failingUrl);
                if (failingUrl != null) {
                    if (HomeDataUtils.isSameUrl(failingUrl, suite.getAuthToken())) {
                        if (TextUtils.isEmpty(fallbackUrl)) {
                            redirectTo(defaultUrl);
                        } else {
                            redirectTo(fallbackUrl);
                        }
                    } else if (HomeDataUtils.isSameUrl(failingUrl, fallbackUrl)) {
                        redirectTo(defaultUrl);
                    } else {
                        LogUtils.debug("SuiteDescriptionsLayout", "onReceivedError no match: " + failingUrl + " " + suite.getAuthToken());
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Finishes for other URLs, such as one that just failed, are ignored.
                if (HomeDataUtils.isSameUrl(SuiteDescriptionsLayout.this.currentUrl, url)) {
                    SuiteDescriptionsLayout.this.pageLoaded = true;
                    // A pending message means 1200 ms have not yet passed, so the reveal is left
                    // to the handler.
                    if (!handler.hasMessages(1)) {
                        loadingView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Set before loadUrl so that the first finish is recognised.
        this.currentUrl = termsUrl;
        LogUtils.debug("SuiteDescriptionsLayout", "loadUrl=" + termsUrl);
        webView.loadUrl(termsUrl);
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert).setView(termsView).setPositiveButton(android.R.string.ok, null).create();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }
}
