/*
 * A vertical list of rows that behaves as a single-choice group. addView() finds each row's
 * RadioButton by a depth-first search, gives it a freshly generated id and makes it non-clickable,
 * so the row gets the tap. onItemClick() and setRadioButtonCheckedByIndex() both resolve a button
 * id and pass it to checkButton(). checkButton() sets the checked state of every row and keeps
 * checkedId, which getSelectedIndex() maps back to a child position.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A vertical list of rows, each holding one RadioButton; a tap on a row checks its button and
 * unchecks the others.
 */
public class CustomRadioGroup extends LinearLayout {
    protected LinearLayout.LayoutParams childLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * -1 means nothing is checked. View.generateViewId() never returns -1, so this value matches
     * no button.
     */
    private int checkedId = -1;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CustomRadioGroup(Context context) {
        this(context, null);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Layout inflation and the other addView overloads end in this overload. Any id the button had
     * in XML is replaced, so an id must be read from the button after it has been added.
     * setOnClickListener() makes the child clickable again, so a row that is itself the
     * RadioButton still delivers its taps.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        RadioButton button = getRadioButton(child);
        if (button != null) {
            button.setId(View.generateViewId());
            button.setClickable(false);
        }
        child.setOnClickListener(RadioGroupClickListener.create(this));
        super.addView(child, index, params);
    }

    /** Finds the row's RadioButton. */
    protected RadioButton getRadioButton(View v) {
        // Returns the first button in child order, searching depth-first. A row without one
        // returns null and can never be checked.
        if (v instanceof RadioButton) {
            return (RadioButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioButton button = getRadioButton(((ViewGroup) v).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    void onItemClick(View row) {
        RadioButton button = getRadioButton(row);
        if (button != null) {
            checkButton(button.getId());
        }
    }

    /** Checks the button with this id (-1 for none); the listener hears of a change. */
    public void checkButton(int id) {
        // Example: for buttons with ids 5, 6 and 7, checkButton(6) checks the second row and
        // unchecks the other two. An id of -1 unchecks all of them.
        for (int i = 0; i < getChildCount(); i++) {
            RadioButton button = getRadioButton(getChildAt(i));
            if (button != null) {
                button.setChecked(button.getId() == id);
            }
        }
        // The listener hears only of changes. Repeating the current id re-applies the button
        // states without a callback.
        if (checkedId != id) {
            checkedId = id;
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, id);
            }
        }
    }

    public void setRadioButtonCheckedByIndex(int index) {
        // An index out of range, or a row without a button, becomes -1 and clears the selection.
        RadioButton button = index >= 0 && index < getChildCount() ? getRadioButton(getChildAt(index)) : null;
        checkButton(button != null ? button.getId() : -1);
    }

    public int getSelectedIndex() {
        // Returns the child position, not a count of buttons. It returns -1 when nothing is
        // checked or the checked id no longer belongs to any row.
        for (int i = 0; i < getChildCount(); i++) {
            RadioButton button = getRadioButton(getChildAt(i));
            if (button != null && button.getId() == checkedId) {
                return i;
            }
        }
        return -1;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomRadioGroup group, int checkedId);
    }

    public interface OnCheckedListener {
        void onCheckedChanged(int index);
    }
}
