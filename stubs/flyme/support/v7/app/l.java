/*
 * Stand-in for the vendor's support UI library's permission consent dialog (outside code, short name
 * `l`): the app name, one line per permission with its summary, a privacy policy link and a check
 * box. Both buttons report the choice and the box's state to the listener.
 */
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyme.support.v7.appcompat.R;

public class l {

    /** Reports the button (confirmed or not) and whether the box was checked. */
    public interface a_2 {
        void a(DialogInterface dialog, boolean confirmed, boolean checked);
    }

    private final Context context;
    private CharSequence appName;
    private a_2 listener;
    private View.OnClickListener privacyListener;
    private String[] permissions = new String[0];
    private String[] summaries = new String[0];

    public l(Context context) {
        this.context = context;
    }

    public l a(CharSequence appName) {
        this.appName = appName;
        return this;
    }

    public l a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public l a(View.OnClickListener privacyListener) {
        this.privacyListener = privacyListener;
        return this;
    }

    public l a(String[] permissions, String[] summaries) {
        this.permissions = permissions;
        this.summaries = summaries;
        return this;
    }

    /** Builds the dialog; the caller shows it. */
    public AlertDialog a() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad / 2, pad, 0);
        for (int i = 0; i < permissions.length; i++) {
            TextView name = new TextView(context);
            name.setText(permissionLabel(permissions[i]));
            name.setTextSize(16);
            content.addView(name);
            TextView summary = new TextView(context);
            summary.setText(i < summaries.length ? summaries[i] : "");
            summary.setPadding(0, 0, 0, pad / 2);
            content.addView(summary);
        }
        TextView privacy = new TextView(context);
        privacy.setText(R.string.mz_permission_privacy_link);
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(privacyListener);
        content.addView(privacy);
        final CheckBox check = new CheckBox(context);
        check.setText(R.string.mz_permission_check);
        content.addView(check);

        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.a(dialog, which == DialogInterface.BUTTON_POSITIVE, check.isChecked());
                }
            }
        };
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.mz_permission_title, appName))
                .setView(content)
                .setPositiveButton(R.string.mz_permission_allow, buttons)
                .setNegativeButton(R.string.mz_permission_refuse, buttons)
                .setCancelable(false)
                .create();
    }

    /** The permission's label from the package manager, else its name. */
    private CharSequence permissionLabel(String permission) {
        try {
            return context.getPackageManager().getPermissionInfo(permission, 0)
                    .loadLabel(context.getPackageManager());
        } catch (Exception e) {
            return permission;
        }
    }
}
