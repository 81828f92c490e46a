/*
 * Wraps an inflated row that holds two text views, found by the ids label and value, and forwards
 * text, colour and alignment calls to them. Its constructor and setters are package-private, so
 * only classes in this package can build or change a row.
 */
package com.alnovia.roamingpay.ui.widget;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovia.roamingpay.R;

public class LabelValueRow {
    private TextView label;
    private TextView value;

    /**
     * The view must contain children with both ids; otherwise a field stays null and the later
     * setter calls on it fail.
     */
    LabelValueRow(ViewGroup view) {
        this.label = (TextView) view.findViewById(R.id.label);
        this.value = (TextView) view.findViewById(R.id.value);
    }

    void setLabel(CharSequence txt) {
        this.label.setText(txt);
    }

    void setValue(CharSequence txt) {
        this.value.setText(txt);
    }

    void setLabel(int resId) {
        this.label.setText(resId);
    }

    void setValue(int resId) {
        this.value.setText(resId);
    }

    void setLabelColor(int color) {
        this.label.setTextColor(color);
    }

    void setValueColor(int color) {
        this.value.setTextColor(color);
    }

    /**
     * Both views get the gravity, and both also get one RelativeLayout rule from the masked bits.
     * For example, 5 & 5 = 5 adds rule 21, while 3 & 5 = 1 adds rule 20.
     */
    void setGravity(int gravity) {
        this.label.setGravity(gravity);
        this.value.setGravity(gravity);
        int horizontalGravity = gravity & 5;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.label.getLayoutParams();
        lp.addRule(horizontalGravity == 5 ? 21 : 20);
        this.label.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) this.value.getLayoutParams();
        lp.addRule(horizontalGravity == 5 ? 21 : 20);
        this.value.setLayoutParams(lp);
    }
}
