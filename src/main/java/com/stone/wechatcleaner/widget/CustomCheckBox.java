/*
 * A three-state check box that wraps an inflated layout holding a CheckBox and a rectangle view.
 * checkStatus 0, 1 and 2 are mapped onto those two children. The container takes all touches, and
 * a press cycles the state before normal click handling.
 */
package com.stone.wechatcleaner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.stone.wechatcleaner.R;

public class CustomCheckBox extends RelativeLayout  {
    private final CheckBox checkBox;
    private final View rectView;
    /**
     * Starts at 0, but the children keep their layout state until setCheckStatus is first called.
     */
    private int checkStatus;

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.layout_custom_checkbox, null);
        checkBox = view.findViewById(R.id.checkbox);
        rectView = view.findViewById(R.id.view_rect);
        addView(view);
    }



    /**
     * 0 and 1 both go to 2, and 2 goes back to 0, so tapping never reaches the partial state 1.
     * Any other value is left as it is.
     */
    public void cycleCheckStatus() {
        switch (checkStatus) {
            case 2:
                setCheckStatus(0);
                break;
            case 0:
            case 1:
                setCheckStatus(2);
                break;
            default:
                break;
        }
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps the inner CheckBox from ever seeing touches, so it changes only
        // through setCheckStatus.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The click fires when the finger goes down, not when it lifts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        cycleCheckStatus();
        return super.performClick();
    }

    /**
     * 0 unselected
     * 1 unselected_part
     * 2 selected
     */
    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
        switch (checkStatus) {
            case 0:
                checkBox.setChecked(false);
                rectView.setVisibility(INVISIBLE);
                break;
            case 1:
                checkBox.setChecked(false);
                rectView.setVisibility(VISIBLE);
                break;
            case 2:
                checkBox.setChecked(true);
                rectView.setVisibility(INVISIBLE);
                break;
        }
    }
}
