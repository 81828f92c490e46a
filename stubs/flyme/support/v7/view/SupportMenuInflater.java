/*
 * Stand-in for the vendor's support UI library's SupportMenuInflater (outside code): the support
 * library's menu inflater.
 */
package flyme.support.v7.view;

import android.content.Context;

public class SupportMenuInflater extends android.support.v7.view.SupportMenuInflater {

    public SupportMenuInflater(Context context) {
        super(context);
    }
}
