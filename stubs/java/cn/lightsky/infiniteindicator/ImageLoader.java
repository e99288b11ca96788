// Stand-in for InfiniteIndicator's image loader type (not served by any registry).
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void load(Context context, ImageView imageView, Object res);
}
