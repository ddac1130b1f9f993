/*
 * A text view whose content scrolls inside its own bounds when touched or when keys are pressed,
 * with the scrollbar hidden. All three constructors share the same setup.
 */
package com.wellevia.global.core.ui.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class ScrollableTextView extends AppCompatTextView {
    public ScrollableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ScrollableTextView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // ScrollingMovementMethod provides the scrolling. Making the view focusable and requesting
        // focus lets it receive key events.
        setMovementMethod(new ScrollingMovementMethod());
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setVerticalScrollBarEnabled(false);
    }
}
