// Stand-in for InfiniteIndicator (not served by any registry): shows the pages one after another, every
// three seconds, through the configured image loader.
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class InfiniteIndicator extends FrameLayout {
    private static final long PAGE_TIME = 3000;
    private final ImageView imageView;
    private IndicatorConfiguration configuration;
    private List<Page> pages = new ArrayList<>();
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show(current + configuration.direction);
        }
    };

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(IndicatorConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Restarts at the first page. Unlike the library's swipeable ViewPager, this stub has no
     * swiping and no page indicator.
     */
    public void notifyDataChange(List<Page> pages) {
        this.pages = pages;
        show(0);
    }


    private void show(int index) {
        removeCallbacks(next);
        if (pages.isEmpty()) {
            return;
        }
        current = (index % pages.size() + pages.size()) % pages.size();
        configuration.imageLoader.load(getContext(), imageView, pages.get(current).res);
        postDelayed(next, PAGE_TIME);
    }
}
