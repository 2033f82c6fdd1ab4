// Stand-in for per.goweii.anylayer.Layer (AnyLayer dialog library, not served here): the base of DialogLayer and ToastLayer.
package per.goweii.anylayer;

import android.view.View;

public abstract class Layer {
    public interface OnDismissListener {
        void onDismiss(Layer layer);
    }

    public interface OnClickListener {
        void onClick(Layer layer, View v);
    }

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean isShown();
}
