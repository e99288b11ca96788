/*
 * Hosts SpecialPlayListFragment in mainFrame and tells it whether to load data from a file, which
 * is true unless the intent says otherwise. Back first pops the fragment back stack. With nothing
 * to pop, it opens the splash screen marked fromAuthenticate or the about screen, depending on
 * which flag the caller set, and otherwise falls to backAction.
 */
package com.dranorel.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dranorel.R;
import com.dranorel.fragment.SpecialPlayListFragment;

public class PlayListActivity extends BaseActivity {
    private boolean fromAbout;
    private boolean fromSplash;
    private boolean getDataFromFile;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The flags keep their default of false when there is no intent.
        if (getIntent() != null) {
            fromSplash = getIntent().getBooleanExtra("fromSplash", false);
            fromAbout = getIntent().getBooleanExtra("fromAbout", false);
            getDataFromFile = getIntent().getBooleanExtra("getDataFromFile", true);
        }
        setContentView(R.layout.activity_play_list);

        Bundle arguments = new Bundle();
        // The fragment reads this flag from its arguments, so it must be set before the
        // transaction commits.
        arguments.putBoolean("getDataFromFile", getDataFromFile);
        SpecialPlayListFragment playListFragment = new SpecialPlayListFragment();
        playListFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, playListFragment).commit();
    }

    /**
     * Passes results to the fragment in mainFrame, which must be a SpecialPlayListFragment; any
     * other fragment there would fail the cast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((SpecialPlayListFragment) getSupportFragmentManager().findFragmentById(R.id.mainFrame)).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        getSupportFragmentManager().findFragmentById(R.id.mainFrame);
        // Popping an entry ends the handling, so the screen stays open.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        } else if (fromSplash) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("fromAuthenticate", true);
            startActivity(intent);
            finish();
        } else if (fromAbout) {
            startActivity(new Intent(this, AboutActivity.class));
            finish();
        } else {
            backAction();
        }

    }
}
