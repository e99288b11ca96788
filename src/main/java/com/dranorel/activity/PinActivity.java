/*
 * Lets the user set a PIN of at least four characters after trimming. A valid entry is stored
 * under pin with isPin set to on, and the settings screen opens in place of this one. The back
 * control, the back key and the toolbar home item all just finish.
 */
package com.dranorel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dranorel.R;

public class PinActivity extends BaseActivity {
    private ImageButton backIB;
    private EditText pinET;
    private TextView saveTV;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pin);
        pinET = findViewById(R.id.pinET);
        saveTV = findViewById(R.id.saveTV);
        backIB = findViewById(R.id.backIB);
        // This activity is the click listener through BaseActivity, so onClick tells the two
        // controls apart by view id.
        backIB.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        checkFullScreen();
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's handling runs before the switch on view id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.backIB:
                onBackPressed();
                break;
            case R.id.saveTV:
                savePin();
                break;
        }
    }

    private void savePin() {
        // Both checks use the trimmed text, and any characters count toward the length; for
        // example, " 12 " trims to 12, which has length 2 and is refused.
        if (pinET.getText().toString().trim().equals("")) {
            myToast("please enter pin");
        } else if (pinET.getText().toString().trim().length() < 4) {
            myToast("please enter minimum four digits");
        } else {
            myToast("Pin successfully saved");
            store.setValue("isPin", "on");
            store.setValue("pin", pinET.getText().toString().trim());
            // Opens settings and finishes, so back from settings does not return here.
            startActivity(new Intent(this, SettingsNewActivity.class));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
