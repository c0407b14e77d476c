/*
 * Lets a text view with clickable spans take a touch only when the touch lands on a span.
 * FixMovementMethod is installed as the movement method. It hit-tests each down and up event
 * against the spans in the text and, on a hit, sets the view's linkHit flag. onTouchEvent clears
 * that flag before passing the event to TextView, then reports the event consumed only if the flag
 * was set, or if TextView consumed it while no movement method is set. A touch that misses every
 * span therefore returns false and goes on to the parent.
 */
package com.fenvolio.wxapp.frame.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with clickable spans that consumes a touch only when it hits a span, so a row that
 * holds it still gets its own clicks. FixMovementMethod does the span hit test and can be set on
 * any TextView.
 */
public class TextViewFixTouchConsume extends TextView {

    /**
     * Set by FixMovementMethod while super.onTouchEvent runs, when the event hit a span.
     */
    boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared first so that a hit from an earlier event does not make this one count as
        // consumed.
        linkHit = false;
        boolean res = super.onTouchEvent(event);
        // && binds tighter than ||, so a span hit always consumes the event. Otherwise TextView's
        // result counts only when there is no movement method, so with FixMovementMethod set, a
        // miss returns false even if TextView handled it.
        return linkHit || res && getMovementMethod() == null;
    }

    /**
     * Link movement that handles taps on ClickableSpans and lets every other touch through.
     */
    public static class FixMovementMethod extends LinkMovementMethod {

        private static FixMovementMethod instance;

        /**
         * One shared instance, created on the first call; the class keeps no per-view state, so
         * every view can use it.
         */
        public static FixMovementMethod getInstance() {
            if (instance == null) {
                instance = new FixMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch from view coordinates to text-layout coordinates by
                // subtracting the padding and adding the scroll offset; e.g. x 50 with 10 px of
                // left padding and no scroll gives layout x 40.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // Spans at the touched character's offset; when several match, only the first is
                // used.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        // On down, the span's text is selected so that it shows highlighted while
                        // pressed.
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                }
                // On a miss, any highlight is dropped and Touch handles scrolling, but false is
                // returned so the event is not consumed.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            // Other actions, such as move, go to Touch, and its result is returned.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
