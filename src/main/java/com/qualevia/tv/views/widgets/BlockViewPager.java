package com.qualevia.tv.views.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * <p>
 * 不允许左右键漂移的ViewPager
 */

public class BlockViewPager extends ViewPager {

    public BlockViewPager(Context context) {
        super(context);
    }

    public BlockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left and right key-downs go unhandled, so focus moves within the page and the D-pad cannot
     * turn pages. Every other key, and all key-ups, go to ViewPager as usual.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = true;
                    break;
            }
        }
        return handled ? false : super.executeKeyEvent(event);
    }
}
