/*
 * Builds a six-page onboarding tour on the AppIntro library. Each page has a title, a description
 * and an image over the same background colour, with white text. Skip and Done lead to the same
 * exit: SplashActivity starts and this activity finishes, so the tour does not stay on the back
 * stack. The bar and separator use the orange colour, and both the skip button and the progress
 * button are turned on.
 */
package com.dranorel.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.dranorel.R;

public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First slide
        SliderPage sliderPage = new SliderPage();
        // Pages appear in the order addSlide is called, so moving a block reorders the tour.
        sliderPage.setTitle("Activate online playlist");
        sliderPage.setDescription("Use the activation key to download the playlist");
        sliderPage.setImageDrawable(R.mipmap.first_screen);
        // Colours are read from resources for each page; every page uses background for its fill
        // and pure_White for its title and description.
        sliderPage.setBgColor(getResources().getColor(R.color.background));
        sliderPage.setTitleColor(getResources().getColor(R.color.pure_White));
        sliderPage.setDescColor(getResources().getColor(R.color.pure_White));
        // newInstance wraps the SliderPage in a fragment that the library pages through.
        addSlide(AppIntroFragment.newInstance(sliderPage));


        // Second slide
        SliderPage sliderPage1 = new SliderPage();
        sliderPage1.setTitle("Download online activated playlist");
        sliderPage1.setDescription("Add this device to your dranorel account with following activation key");
        sliderPage1.setImageDrawable(R.mipmap.four_screen);
        sliderPage1.setBgColor(getResources().getColor(R.color.background));
        sliderPage1.setTitleColor(getResources().getColor(R.color.pure_White));
        sliderPage1.setDescColor(getResources().getColor(R.color.pure_White));
        // Each page uses its own SliderPage object, so settings on one page do not carry over to
        // the next.
        addSlide(AppIntroFragment.newInstance(sliderPage1));

        // Third slide
        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle("Play offline");
        sliderPage2.setDescription("You can manage the playlist without an Internet connection");
        sliderPage2.setImageDrawable(R.mipmap.sec_screen);
        sliderPage2.setBgColor(getResources().getColor(R.color.background));
        sliderPage2.setTitleColor(getResources().getColor(R.color.pure_White));
        sliderPage2.setDescColor(getResources().getColor(R.color.pure_White));
        addSlide(AppIntroFragment.newInstance(sliderPage2));


        // Fourth slide
        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle("Manage media files in local playlist");
        sliderPage3.setDescription("Get a quick view of complete playlist in your list. You can perform various actions like add, delete and manage your playlist");
        sliderPage3.setImageDrawable(R.mipmap.six_screen);
        sliderPage3.setBgColor(getResources().getColor(R.color.background));
        sliderPage3.setTitleColor(getResources().getColor(R.color.pure_White));
        sliderPage3.setDescColor(getResources().getColor(R.color.pure_White));
        addSlide(AppIntroFragment.newInstance(sliderPage3));

        // fifth slide
        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle("Try the sample data for demo");
        sliderPage4.setDescription("You can try the free sample data to get a quick glance of features");
        sliderPage4.setImageDrawable(R.mipmap.third_screen);
        sliderPage4.setBgColor(getResources().getColor(R.color.background));
        sliderPage4.setTitleColor(getResources().getColor(R.color.pure_White));
        sliderPage4.setDescColor(getResources().getColor(R.color.pure_White));
        addSlide(AppIntroFragment.newInstance(sliderPage4));


        // six slide
        SliderPage sliderPage5 = new SliderPage();
        sliderPage5.setTitle("Manage your device");
        sliderPage5.setDescription("Users can view all playlist, manage more settings, unregister their account, or even exit from the screen. Once you unregister the account, the playlist and data will be deleted");
        sliderPage5.setImageDrawable(R.mipmap.five_screen);
        sliderPage5.setBgColor(getResources().getColor(R.color.background));
        sliderPage5.setTitleColor(getResources().getColor(R.color.pure_White));
        sliderPage5.setDescColor(getResources().getColor(R.color.pure_White));
        addSlide(AppIntroFragment.newInstance(sliderPage5));

        // Override bar/separator color.
        setBarColor(getResources().getColor(R.color.orange));
        // Set once for the whole tour, after all pages are added.
        setSeparatorColor(getResources().getColor(R.color.orange));
        // Lets the user leave before the last page, which calls onSkipPressed.
        showSkipButton(true);
        // Keeps the next and done button enabled, so the last page can reach onDonePressed.
        setProgressButtonEnabled(true);

    }
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The library's own handling runs first, then the shared exit to the splash screen.
        super.onSkipPressed(currentFragment);
        gotoMainActivity();
        finish();

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Done takes the same exit as Skip, so finishing the tour and skipping it end in the same
        // place.
        super.onDonePressed(currentFragment);
        gotoMainActivity();
        finish();

    }

    /**
     * Opens the splash screen as the step after the tour, with no extras.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(IntroActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        // Adds nothing to the library's behaviour.
        super.onSlideChanged(oldFragment, newFragment);
    }
}
