package com.dranorel.util;

import android.content.Context;
import android.widget.ImageView;

import cn.lightsky.infiniteindicator.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class GlideLoader implements ImageLoader {
    public void initLoader(Context context) {

    }

    @Override
    public void load(Context context, ImageView imageView, Object object) {
        RequestBuilder builder = (RequestBuilder) Glide.with(context).load(object).fitCenter();

        builder.into(imageView);
    }
}
