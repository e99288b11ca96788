// Stand-in for InfiniteIndicator's configuration (not served by any registry).
package cn.lightsky.infiniteindicator;

public class IndicatorConfiguration {
    ImageLoader imageLoader;
    int direction;

    public enum IndicatorPosition {
        Center_Bottom
    }

    public static class Builder {
        private final IndicatorConfiguration configuration = new IndicatorConfiguration();

        public Builder imageLoader(ImageLoader imageLoader) {
            configuration.imageLoader = imageLoader;
            return this;
        }

        /**
         * This stub ignores the flag; the library pauses auto-scrolling while the view is touched.
         */
        public Builder isStopWhileTouch(boolean stopWhileTouch) {
            return this;
        }

        public Builder direction(int direction) {
            configuration.direction = direction;
            return this;
        }

        public Builder position(IndicatorPosition position) {
            return this;
        }

        public IndicatorConfiguration build() {
            return configuration;
        }
    }
}
