/*
 * Adapts Glide to the infinite-indicator ImageLoader interface, loading any source Glide accepts
 * into the view, scaled to fit inside it; no setup step is needed.
 */
package com.dranorel.util;

import android.content.Context;
import android.widget.ImageView;

import cn.lightsky.infiniteindicator.ImageLoader;

import com.bumptech.glide.Glide;

public class GlideLoader implements ImageLoader {
    public void initLoader(Context context) {

    }

    @Override
    public void load(Context context, ImageView imageView, Object object) {
        Glide.with(context).load(object).fitCenter().into(imageView);
    }
}
