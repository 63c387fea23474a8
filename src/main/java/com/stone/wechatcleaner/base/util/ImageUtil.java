/*
 * Glide fetches the URL and puts the picture into the view.
 */
package com.stone.wechatcleaner.base.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a picture URL into a view, with a fallback image while loading and on failure.
 */
public class ImageUtil {

    public static void loadImage(Context context, String url, ImageView imageView, @DrawableRes int fallback) {
        RequestOptions options = new RequestOptions().placeholder(fallback).error(fallback);
        // Glide.with(context) ties the request to that context's lifecycle, so the request is
        // dropped when an activity context is destroyed.
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
