/*
 * Process-wide singleton, created when the class loads. setGif decodes a resource with
 * ImageDecoder and starts the result when it is animatable.
 */
package com.galdavex.jizhangmiao.utils;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;

public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Shows a GIF resource in the ImageView, animated where the decoder gives an animation.
     */
    public void setGif(int resId, ImageView imageView) {
        try {
            // If decoding throws IOException, the catch sets the same resource as a plain image,
            // shown without animation.
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(imageView.getResources(), resId));
            imageView.setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (IOException e) {
            imageView.setImageResource(resId);
        }
    }
}
