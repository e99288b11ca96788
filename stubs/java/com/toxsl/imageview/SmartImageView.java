// Stand-in for the toxsl SmartImageView (not served by any registry): the player loads its pictures into it
// with Glide, so a plain image view does the work.
package com.toxsl.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SmartImageView extends AppCompatImageView {
    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
