/*
 * Checks that ViewTint tints a view's background with a SRC_IN PorterDuff filter in the given
 * color, and that a null view is ignored.
 */
package flyme.support.v4.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTintTest {

    @Test
    public void tintsTheBackgroundSourceInAndSkipsNullView() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setBackground(new ColorDrawable(Color.WHITE));
        ViewTint.setBackgroundTint(view, Color.RED);
        // The comparison relies on PorterDuffColorFilter equality by color and mode.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN),
                view.getBackground().getColorFilter());

        // This call passes simply by not throwing.
        ViewTint.setBackgroundTint(null, Color.RED);
    }
}
