// Stand-in for AppIntro's slide fragment (not served by any registry): title, picture and description on
// the slide's colour.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(SliderPage sliderPage) {
        Bundle args = new Bundle();
        args.putString("title", sliderPage.getTitle());
        args.putString("desc", sliderPage.getDescription());
        args.putInt("drawable", sliderPage.getImageDrawable());
        args.putInt("bg_color", sliderPage.getBgColor());
        args.putInt("title_color", sliderPage.getTitleColor());
        args.putInt("desc_color", sliderPage.getDescColor());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This stub builds its views in code and applies no typeface, unlike AppIntro, which inflates
     * its own slide layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(args.getInt("bg_color"));
        TextView titleTV = new TextView(getContext());
        titleTV.setText(args.getString("title"));
        titleTV.setTextColor(args.getInt("title_color"));
        ImageView imageIV = new ImageView(getContext());
        imageIV.setImageResource(args.getInt("drawable"));
        TextView descTV = new TextView(getContext());
        descTV.setText(args.getString("desc"));
        descTV.setTextColor(args.getInt("desc_color"));
        layout.addView(titleTV);
        layout.addView(imageIV);
        layout.addView(descTV);
        return layout;
    }
}
