/*
 * A Switch whose own listener interface receives the toggled view as a plain View; the setter
 * adapts that listener to the platform's CompoundButton listener.
 */
package com.dranorel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

public class SwitchView extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // This overloads rather than overrides the inherited setter, because the parameter type
        // differs.
        super.setOnCheckedChangeListener((button, isChecked) -> listener.onCheckedChanged(button, isChecked));
    }
}
