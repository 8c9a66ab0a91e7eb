package com.mirorix.vipre.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ViewFlipperTouchImageView extends ImageView {

    /**
     * An {@code ImageView} that handles its own touch events ({@code dispatchTouchEvent()}
     * returns {@code true}).
     *
     * @param context
     */
    public ViewFlipperTouchImageView(Context context) {
        super(context);
    }

    /**
     * An {@code ImageView} that handles its own touch events ({@code dispatchTouchEvent()}
     * returns {@code true}).
     *
     * @param context
     * @param attrs
     */
    public ViewFlipperTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every event is claimed without being passed to super, so no ImageView touch handling or
     * click listener runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent)
    {
        return true;
    }
}
