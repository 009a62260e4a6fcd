// Stand-in for ChatKit (ImageLoader), written for this project; not the library's code.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
