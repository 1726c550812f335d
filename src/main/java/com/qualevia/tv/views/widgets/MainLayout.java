/*
 * A RelativeLayout that tracks focus across its children and draws a focus border around the
 * focused one through an internal MainUpView. Each added child other than a MainUpView gets this
 * layout as its focus listener; onFocusChange then points the border at the view gaining focus or
 * releases the one losing it. bringChildToFront does not reorder children but records an index
 * that getChildDrawingOrder swaps into the last drawing slot, so that child paints over its
 * siblings.
 */
package com.qualevia.tv.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualevia.tv.R;
import com.orhanobut.logger.Logger;

public class MainLayout extends RelativeLayout implements View.OnFocusChangeListener {

    private View oldFocus;
    private View newFocus;
    /**
     * First view ever to gain focus; it is never replaced, and clearContentFocus hands it to the
     * border view.
     */
    private View leftView;

    private int position = 0;


    private final float scale = 1.0f;

    MainUpView mainUpView;

    public MainLayout(Context context) {
        super(context, null, 0);
        init(context);
    }

    public MainLayout(Context context, AttributeSet attrs) {

        super(context, attrs, 0);
        init(context);
    }

    public MainLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        super.addView(child, index, params);

        // Every other child reports its focus changes to this layout.
        if (!(child instanceof MainUpView)) {

            child.setOnFocusChangeListener(this);
        }

    }


    private void init(Context context) {


        setClipChildren(false);
        setClipToPadding(false);
        // Needed so getChildDrawingOrder is consulted when children are drawn.
        setChildrenDrawingOrderEnabled(true);

        mainUpView = new MainUpView(context, this);
        mainUpView.setUpRectResource(R.drawable.fly_border);
        mainUpView.setShadowDrawable(null);
        mainUpView.setDrawUpRectPadding(new Rect(7, 7, 7, 7));

    }


    @Override
    public void bringChildToFront(View child) {

        // Index is -1 when the view is not a child; then no redraw is requested and drawing falls
        // back to the natural order.
        this.position = indexOfChild(child);

        if (position != -1)

            postInvalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {

        // Swaps two slots: with 4 children and position 1, slots 0 to 3 draw children 0, 3, 2, 1.
        if (position == -1)

            return drawingPosition;

        else if (drawingPosition == childCount - 1) {

            return position;

        } else if (drawingPosition == position) {

            return childCount - 1;

        } else {

            return drawingPosition;

        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {

            if (leftView == null)
                leftView = v;

            newFocus = v;

            mainUpView.setVisibleWidget(false);

            mainUpView.setFocusView(newFocus, scale);

            if (v.getTag() != null)
                Logger.d(v.getTag().toString(), new Object[0]);

        } else {

            oldFocus = v;
            newFocus = null;
            mainUpView.setUnFocusView(v);

        }
    }

    /**
     * Shows the border widget again, passes the first focused view and the last one to lose focus
     * to the border view, then forgets the latter.
     */
    public void clearContentFocus(){

        mainUpView.setVisibleWidget(true);

        mainUpView.setFocusView(leftView,oldFocus,1.f);

        oldFocus = null;

    }
}
