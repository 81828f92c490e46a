/*
 * Stand-in for the vendor's support UI library's AlertDialog (outside code): a framework AlertDialog
 * built by a Builder that offers the plain setters and their short names. Item lists go into a
 * ListView set as the dialog's view.
 */
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Builder only records settings. create() gets the dialog from newDialog, which subclasses
 * override, then applies only what was given: title, message, an icon resolved from a theme
 * attribute (0 means none), items in preference to any custom view, and each button whose text is
 * non-null. The one cancel flag sets both back-key and touch-outside cancelling. Items become a
 * ListView of simple_list_item_1 rows, which are single-line unless multiLine is set. A row takes
 * the colour at its own index when the colour array is long enough and that entry is non-null. A
 * click reports the index, then dismisses. The one-letter methods only forward to the named
 * setters, create and show.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Shows the items in a list as the dialog's view; a click reports the index and closes. */
    void setItems(CharSequence[] items, final DialogInterface.OnClickListener listener,
            final boolean multiLine, final ColorStateList[] colors) {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setSingleLine(!multiLine);
                if (colors != null && position < colors.length && colors[position] != null) {
                    view.setTextColor(colors[position]);
                }
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(AlertDialog.this, position);
                }
                dismiss();
            }
        });
        setView(list);
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private int iconAttribute;
        private View view;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private boolean itemsMultiLine;
        private ColorStateList[] itemColors;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getText(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getText(resId));
        }

        public Builder setIconAttribute(int attrId) {
            this.iconAttribute = attrId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(resId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener,
                boolean multiLine) {
            return setItems(items, listener, multiLine, null);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setItems(items, listener, false);
        }

        public Builder setItems(int arrayResId, DialogInterface.OnClickListener listener,
                boolean multiLine) {
            return setItems(context.getResources().getTextArray(arrayResId), listener, multiLine);
        }

        public Builder setItems(int arrayResId, DialogInterface.OnClickListener listener) {
            return setItems(arrayResId, listener, false);
        }

        /** Items each with their own text colour (null keeps the default). */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener,
                boolean multiLine, ColorStateList[] colors) {
            this.items = items;
            this.itemsListener = listener;
            this.itemsMultiLine = multiLine;
            this.itemColors = colors;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /** The dialog that create() fills; subclasses give their own kind. */
        protected AlertDialog newDialog(Context context, int themeResId) {
            return new AlertDialog(context, themeResId);
        }

        public AlertDialog create() {
            AlertDialog dialog = newDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (iconAttribute != 0) {
                TypedValue out = new TypedValue();
                if (dialog.getContext().getTheme().resolveAttribute(iconAttribute, out, true)
                        && out.resourceId != 0) {
                    dialog.setIcon(out.resourceId);
                }
            }
            if (items != null) {
                dialog.setItems(items, itemsListener, itemsMultiLine, itemColors);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        // Short names.
        public Builder a(CharSequence title) {
            return setTitle(title);
        }

        public Builder a(int messageResId) {
            return setMessage(messageResId);
        }

        public Builder b(CharSequence message) {
            return setMessage(message);
        }

        public Builder b(int iconAttrId) {
            return setIconAttribute(iconAttrId);
        }

        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public Builder a(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(resId, listener);
        }

        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public Builder b(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(resId, listener);
        }

        public Builder c(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNeutralButton(text, listener);
        }

        public Builder a(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder a(DialogInterface.OnCancelListener listener) {
            return setOnCancelListener(listener);
        }

        public Builder a(DialogInterface.OnDismissListener listener) {
            return setOnDismissListener(listener);
        }

        public Builder a(CharSequence[] items, DialogInterface.OnClickListener listener,
                boolean multiLine) {
            return setItems(items, listener, multiLine);
        }

        public AlertDialog b() {
            return create();
        }

        public AlertDialog c() {
            return show();
        }
    }

    /** The builder under its short name. */
    public static class a_2 extends Builder {
        public a_2(Context context) {
            super(context);
        }

        public a_2(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
