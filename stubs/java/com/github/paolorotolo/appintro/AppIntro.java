// Stand-in for AppIntro (not served by any registry): shows one slide at a time above a bar with Skip,
// Next and Done, and calls onSkipPressed / onSlideChanged / onDonePressed.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public abstract class AppIntro extends FragmentActivity {
    private final ArrayList<Fragment> slides = new ArrayList<>();
    private int current;
    private FrameLayout container;
    private LinearLayout bar;
    private View separator;
    private Button skipBT, nextBT, doneBT;
    private boolean progressButtonEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        skipBT = button("Skip", v -> onSkipPressed(slides.get(current)));
        // Here only Next moves forward; the library also lets the user swipe between slides and
        // shows progress dots, and this stub has neither.
        nextBT = button("Next", v -> show(current + 1));
        doneBT = button("Done", v -> onDonePressed(slides.get(current)));
        bar = new LinearLayout(this);
        bar.addView(skipBT);
        bar.addView(nextBT);
        bar.addView(doneBT);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        separator = new View(this);
        layout.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        layout.addView(bar);
        setContentView(layout);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        show(0);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void show(int index) {
        Fragment old = slides.isEmpty() ? null : slides.get(current);
        current = index;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(index)).commitNow();
        boolean last = index == slides.size() - 1;
        nextBT.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        doneBT.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
        if (old != slides.get(index)) {
            onSlideChanged(old, slides.get(index));
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean show) {
        skipBT.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
