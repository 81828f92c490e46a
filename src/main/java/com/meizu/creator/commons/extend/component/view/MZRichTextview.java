/*
 * Renders rich text described by a JSON string. initSpannableView parses the string into
 * RichTextParams and applies the whole-view color, selectability and size. It then splits the text
 * around one optional range and rebuilds it, so that only that range carries a ClickableSpan from
 * getClickableSpan. The span styles itself at draw time from the range settings and forwards
 * clicks to mSpannableListener, which is read on each click, so setSpannableListener may be called
 * before or after initSpannableView.
 */
package com.meizu.creator.commons.extend.component.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.meizu.creator.commons.extend.data.RichTextParams;
import com.taobao.weex.utils.WXViewUtils;

@SuppressLint("AppCompatCustomView")
public class MZRichTextview extends TextView {

    public MZRichTextview(Context context) {
        super(context);
    }

    public MZRichTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing for a null or empty string; viewport is passed through to the span so its size
     * can be converted to pixels.
     */
    public void initSpannableView(String aRichTextParams,int viewport) {
        if (!TextUtils.isEmpty(aRichTextParams)) {
            RichTextParams params = JSON.parseObject(aRichTextParams, RichTextParams.class);
            RichTextParams.spannable mSpannable = params.getSpannable();
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
            // ends the whole call before any text is set.
            if (!TextUtils.isEmpty(params.getTextColor())){
                //文字颜色没有默认值，为空时不进行赋值
                setTextColor(Color.parseColor(params.getTextColor()));
            }
            setTextIsSelectable(params.isSelectable());
            // setTextSize(float) takes the value as scaled pixels (sp).
            setTextSize(params.getTextSize());
            if (mSpannable != null) {
                int start = mSpannable.getStart();
                int end = mSpannable.getEnd();
                // The range is half-open [start, end) over the text, matching String.substring.
                int textLong = params.getText().length();
                //此处对数据进行了取值，如果值有问题不会做任何操作
                if (start > end || textLong < end) {
                    // The color, selectability and size set above stay applied even though the
                    // text is left unchanged here.
                    return;
                } else if (start == 0 && textLong > end) {
                    // Example: text "Hello world" with start 0 and end 5 gives a clickable "Hello"
                    // followed by a plain " world".
                    String subStringA = params.getText().substring(start, end);
                    String subStringB = params.getText().substring(end, textLong);
                    SpannableString spannableStringA = creatSpannableString(subStringA, getClickableSpan(mSpannable,viewport), 0, subStringA.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString spannableStringB = creatSpannableString(subStringB, null, 0, subStringB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(spannableStringA);
                    stringBuilder.append(spannableStringB);
                    setText(stringBuilder);
                } else if (start > 0) {
                    // Reached for any positive start, including an end equal to the length, where
                    // the trailing piece is empty; for example "Hello world" with 6 and 11 gives a
                    // plain "Hello ", a clickable "world" and an empty tail.
                    String subStringA = params.getText().substring(start, end);
                    String subStringB = params.getText().substring(0, start);
                    String subStringC = params.getText().substring(end, textLong);
                    SpannableString spannableStringA = creatSpannableString(subStringA, getClickableSpan(mSpannable,viewport), 0, subStringA.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString spannableStringB = creatSpannableString(subStringB, null, 0, subStringB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString spannableStringC = creatSpannableString(subStringC, null, 0, subStringC.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Appended as prefix, range, suffix so the original text order is kept.
                    stringBuilder.append(spannableStringB);
                    stringBuilder.append(spannableStringA);
                    stringBuilder.append(spannableStringC);
                    setText(stringBuilder);
                } else if (end == textLong) {
                    // Only reached with start 0 and end equal to the length, so the prefix is
                    // empty and the whole text is clickable, as with "abc" and 0 to 3.
                    String subStringA = params.getText().substring(start, end);
                    String subStringB = params.getText().substring(0, start);
                    SpannableString spannableStringA = creatSpannableString(subStringA, getClickableSpan(mSpannable,viewport), 0, subStringA.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString spannableStringB = creatSpannableString(subStringB, null, 0, subStringB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(spannableStringB);
                    stringBuilder.append(spannableStringA);
                    setText(stringBuilder);
                }
            } else {
                // With no range the text is set as is, with no span.
                setText(params.getText());
            }
        }
    }

    /**
     * Read when a span is clicked, not when it is created.
     */
    private onSpannableListener mSpannableListener;

    public void setSpannableListener(onSpannableListener listener) {
        mSpannableListener = listener;
    }

    public interface onSpannableListener {
        void onClick(View view);
    }

    /**
     * Each call builds a new span that captures the range settings and applies them every time the
     * span is drawn.
     */
    public ClickableSpan getClickableSpan(RichTextParams.spannable mSpannable,int viewport) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // A size of 0 or below keeps the view's text size; otherwise the value is
                // converted with viewport by WXViewUtils.getRealPxByWidth and truncated to int.
                if (mSpannable.getSize() > 0) {
                    ds.setTextSize((int) WXViewUtils.getRealPxByWidth(mSpannable.getSize(),viewport));
                }
                ds.setFakeBoldText(mSpannable.isBold());
                if (!TextUtils.isEmpty(mSpannable.getTxtColor())){
                    //文字颜色没有默认值，为空时不进行赋值
                    ds.setColor(Color.parseColor(mSpannable.getTxtColor()));
                }
                ds.setUnderlineText(mSpannable.isUnderline());
            }

            @Override
            public void onClick(View widget) {
                // Without a listener, a click does nothing.
                if (mSpannableListener != null) {
                    mSpannableListener.onClick(widget);
                }
            }
        };
        return clickableSpan;
    }

    /**
     * Callers pass 0 and the substring length, so the span covers the whole piece.
     */
    public SpannableString creatSpannableString(String subString, Object span, int start, int end, int flag) {
        SpannableString mSpannableString = new SpannableString(subString);
        mSpannableString.setSpan(span, start, end, flag);
        return mSpannableString;
    }
}
