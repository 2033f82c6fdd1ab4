package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a placeholder layout in a container: first after a delay, then again every refresh period
 * (when there is one), each time in place of the container's children. {@link #release()} stops
 * it and removes the placeholder; so does the container leaving its window.
 */
public final class NativeAdController {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup container;
    private final int layoutRes;
    private final long delayMillis;
    private final long refreshMillis;
    private final Runnable showTask = this::showPlaceholder;
    private final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            release();
        }
    };
    private View placeholder;

    NativeAdController(ViewGroup container, int layoutRes, long delayMillis, long refreshMillis) {
        this.container = container;
        this.layoutRes = layoutRes;
        this.delayMillis = delayMillis;
        this.refreshMillis = refreshMillis;
    }

    void start() {
        container.addOnAttachStateChangeListener(detachListener);
        handler.postDelayed(showTask, delayMillis);
    }

    private void showPlaceholder() {
        container.removeAllViews();
        placeholder = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        container.addView(placeholder);
        if (refreshMillis > 0) {
            handler.postDelayed(showTask, refreshMillis);
        }
    }

    /** Cancels what is pending and removes the placeholder. */
    public void release() {
        handler.removeCallbacks(showTask);
        container.removeOnAttachStateChangeListener(detachListener);
        if (placeholder != null) {
            container.removeView(placeholder);
            placeholder = null;
        }
    }
}
