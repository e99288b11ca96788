/*
 * Applies the same PIN rules as PinActivity, but after saving it only finishes and opens nothing.
 * The screen is laid out for focus navigation: focus starts on save, and each focusable view
 * changes its look as it gains or loses focus. Focus on the back control also shows or hides
 * blanketLL.
 */
package com.dranorel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorel.R;

public class PinNewActivity extends BaseActivity {
    private ImageView backIV;
    private EditText pinET;
    private TextView saveTV;
    private LinearLayout blanketLL;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pin_new);
        pinET = findViewById(R.id.pinET);
        saveTV = findViewById(R.id.saveTV);
        // The back control's id is backTV although it is held as an ImageView; onClick matches on
        // that id.
        backIV = findViewById(R.id.backTV);
        blanketLL = findViewById(R.id.blanketLL);
        backIV.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        checkFullScreen();
        // Focus listeners are set only after all views are bound.
        setFocusListener();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.backTV:
                onBackPressed();
                break;
            case R.id.saveTV:
                savePin();
                break;
        }
    }

    private void savePin() {
        // Trimmed text of four or more characters passes; for example, 1234 is saved and 123 is
        // refused.
        if (pinET.getText().toString().trim().equals("")) {
            myToast("Please enter pin");
        } else if (pinET.getText().toString().trim().length() < 4) {
            myToast("Please enter minimum four digits");
        } else {
            myToast("Pin successfully saved");
            store.setValue("isPin", "on");
            store.setValue("pin", pinET.getText().toString().trim());
            // Returns to the screen below this one without opening settings.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setFocusListener() {
        // Initial focus goes to save rather than the PIN field.
        saveTV.requestFocus();
        backIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // blanketLL is visible only while the back control has focus.
                    blanketLL.setVisibility(View.VISIBLE);
                    v.setBackground(getResources().getDrawable(R.drawable.back_yellow_bg));
                    backIV.setImageResource(R.drawable.ic_arrow_back_black);
                } else {
                    blanketLL.setVisibility(View.GONE);
                    v.setBackground(null);
                    backIV.setImageResource(R.drawable.ic_arrow_back_white);
                }
            }
        });

        saveTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Save grows to 1.3 times its size while focused and goes back to 1 when focus
                    // leaves.
                    saveTV.setScaleX(1.3f);
                    saveTV.setScaleY(1.3f);
                } else {
                    saveTV.setScaleX(1f);
                    saveTV.setScaleY(1f);
                }
            }
        });

        pinET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When focused, the field gets a yellow rounded background with dark text and
                    // hint; otherwise it gets the plain rounded background with white text and
                    // hint.
                    v.setBackground(getResources().getDrawable(R.drawable.yellow_rounded_edit_text));
                    pinET.setTextColor(getResources().getColor(R.color.background));
                    pinET.setHintTextColor(getResources().getColor(R.color.background));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.rounded_edit_text));
                    pinET.setTextColor(getResources().getColor(R.color.pure_White));
                    pinET.setHintTextColor(getResources().getColor(R.color.pure_White));
                }
            }
        });
    }

}
