package ads.banner;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A custom link movement method to capture user clicks on links within a
 * {@link TextView} taking into account the TextView's scroll position.
 */
public final class UrlLinkMovementMethod extends LinkMovementMethod {
    public final UrlClickListener listener;

    public UrlLinkMovementMethod(final UrlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer,
            final MotionEvent event) {
        int action = event.getAction();
        // Only the finger-up event checks for a link, so a tap reports a URL once, not on every
        // move.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turn view coordinates into layout coordinates. Drop the padding, then add the scroll
            // offset, so a link scrolled partly out of view still maps to the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            final Layout layout = widget.getLayout();

            final int line = layout.getLineForVertical(y);
            final int off = layout.getOffsetForHorizontal(line, x);

            final URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            // When spans overlap, only the first span at the touched character is reported. A
            // touch off any link reports nothing.
            if (link.length != 0) {
                final String url = link[0].getURL();
                listener.onUrlClicked(url);
            }
        }

        // Always hand the event to the superclass, so the standard link handling still runs after
        // the listener is told.
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Call-back interface for handling when a user clicks on a URL.
     */
    public static interface UrlClickListener {
        /**
         * Called when a link is clicked.
         *
         * @param url
         *            The URL that was clicked.
         */
        public void onUrlClicked(final String url);
    }
}
