/*
 * Stand-in for the vendor's support UI library's Toolbar (outside code): the framework Toolbar, with
 * the DecorToolbar over it that a decor action bar drives.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    private ToolbarWidgetWrapper wrapper;

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The DecorToolbar of this bar (the framework's own getWrapper is hidden and typed apart). */
    public DecorToolbar getToolbarWrapper() {
        if (wrapper == null) {
            wrapper = new ToolbarWidgetWrapper(this);
        }
        return wrapper;
    }
}
