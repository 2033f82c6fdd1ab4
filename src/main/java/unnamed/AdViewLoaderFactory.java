package unnamed;

import android.view.ViewGroup;

/**
 * Builds a {@link NativeAdController}, which shows a placeholder layout in a container until an
 * ad takes its place.
 */
public final class AdViewLoaderFactory {

    private AdViewLoaderFactory() {
    }

    public static Builder builder(ViewGroup container) {
        return new Builder(container);
    }

    public static final class Builder {

        private final ViewGroup container;
        private int layoutRes;
        private long delayMillis;
        private boolean autoRefresh;
        private int refreshSeconds;

        Builder(ViewGroup container) {
            this.container = container;
        }

        /** The placeholder layout. */
        public Builder setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** How long to wait, in milliseconds, before the placeholder first shows. */
        public Builder setDelay(long delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        /** Whether the placeholder is shown again every {@link #setMaxCount} seconds. */
        public Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        /** The refresh period in seconds. */
        public Builder setMaxCount(int refreshSeconds) {
            this.refreshSeconds = refreshSeconds;
            return this;
        }

        /** Builds the controller and schedules the placeholder. */
        public NativeAdController build() {
            long refreshMillis = autoRefresh && refreshSeconds > 0 ? refreshSeconds * 1000L : 0;
            NativeAdController controller =
                    new NativeAdController(container, layoutRes, delayMillis, refreshMillis);
            controller.start();
            return controller;
        }
    }
}
