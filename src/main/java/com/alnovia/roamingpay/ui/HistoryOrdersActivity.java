/*
 * Shows history orders after the base permission and loading steps. It reads the roaming type and
 * suite sub-type from the launching intent, sets the title, and hands both values to the embedded
 * HistoryOrdersFragment.
 */
package com.alnovia.roamingpay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnovia.roamingpay.R;

public class HistoryOrdersActivity extends BaseActivity {

    @Override
    protected void loadContent(final Bundle savedInstanceState) {
        // BaseActivity.loadContent is marked CallSuper and does the shared environment setup, so
        // it runs first.
        super.loadContent(savedInstanceState);
        Intent intent = getIntent();
        // These defaults apply when there is no intent or an extra is missing; 9 falls into the
        // fragment's load-both branch.
        int roamingType = 9;
        int suiteSubType = 15;
        if (intent != null) {
            roamingType = getIntent().getIntExtra("roaming_type", 9);
            suiteSubType = getIntent().getIntExtra("suite_sub_type", 15);
        }

        setTitleText(buildTitle(this, roamingType));
        setContentView(R.layout.history_orders_activity);
        final HistoryOrdersFragment fragment = (HistoryOrdersFragment) getSupportFragmentManager().findFragmentById(
                R.id.suites_menu_fragment);

        // The sub-type must be set before updateForRoamingType, which copies it into the tab
        // fragments it creates.
        fragment.setSuiteSubType(suiteSubType);
        fragment.updateForRoamingType(roamingType);
    }

    public static String buildTitle(final Context context, final int roamingType) {
        String title;
        // Type 1 prefixes the soft SIM home label; any other type gets the plain root title.
        if (roamingType == 1) {
            title = UiUtils.getSoftSimHomeLabel() + context.getString(R.string.history_order_root);
        } else {
            title = context.getString(R.string.history_order_root);
        }
        return title;
    }

}
