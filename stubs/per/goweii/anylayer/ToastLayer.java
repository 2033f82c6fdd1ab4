// Stand-in for per.goweii.anylayer.ToastLayer (AnyLayer dialog library, not served here): shows an
// android.widget.Toast, LENGTH_LONG when the duration is over 2000 ms, else LENGTH_SHORT. A Toast cannot take a
// custom animation, so the animation duration is accepted and ignored.
package per.goweii.anylayer;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

public class ToastLayer extends Layer {
    private final Context context;
    private long durationMs = 2000;
    private int messageRes;
    private Toast toast;
    private long hideAt;

    public ToastLayer(Context context) {
        this.context = context;
    }

    /** Duration in ms (default 2000). */
    public ToastLayer duration(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    /** Animation duration in ms: ignored, a Toast cannot animate. */
    public ToastLayer animDuration(long animationDurationMs) {
        return this;
    }

    /** Message string resource. */
    public ToastLayer message(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    @Override
    public void show() {
        boolean isLong = durationMs > 2000;
        toast = Toast.makeText(context, messageRes, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        hideAt = SystemClock.uptimeMillis() + (isLong ? 3500 : 2000);
    }

    @Override
    public void dismiss() {
        if (toast != null) toast.cancel();
        toast = null;
    }

    @Override
    public boolean isShown() {
        return toast != null && SystemClock.uptimeMillis() < hideAt;
    }
}
