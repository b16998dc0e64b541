// Stand-in for support-v4's ContentLoadingProgressBar (not in support-v4 r7): the app inflates it from a
// layout and shows or hides it with setVisibility, so it is a plain ProgressBar.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A loading progress bar, inflated from layouts.
 */
public class ContentLoadingProgressBar extends ProgressBar {

    public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
