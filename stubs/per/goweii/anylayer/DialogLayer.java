// Stand-in for per.goweii.anylayer.DialogLayer (AnyLayer dialog library, not served here). show()
// opens a full-window android.app.Dialog: background colour behind, content layout centred. Settings take effect at
// the next show(). Needs an Activity context. Dismiss listeners fire once per show.
package per.goweii.anylayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DialogLayer extends Layer {
    private final Context context;
    private final List<OnDismissListener> dismissListeners = new ArrayList<>();
    private final Map<Integer, OnClickListener> clickListeners = new LinkedHashMap<>();
    private int layoutId;
    private int backgroundColorRes;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelableOnBack = true;
    private Dialog dialog;
    private View contentView;

    public DialogLayer(Context context) {
        this.context = context;
    }

    public DialogLayer contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /** Cancelable by a touch outside the content. */
    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    /** Cancelable by the back key. */
    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        cancelableOnBack = cancelable;
        return this;
    }

    /** Colour resource filling the window behind the content. */
    public DialogLayer backgroundColorRes(int colorRes) {
        backgroundColorRes = colorRes;
        return this;
    }

    /** Adds a dismiss listener. */
    public DialogLayer onDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
        return this;
    }

    /** Binds the listener to the views with these ids inside the content (a later binding for an id replaces it). */
    public DialogLayer onClick(OnClickListener listener, int... viewIds) {
        for (int id : viewIds) clickListeners.put(id, listener);
        return this;
    }

    /** The content inflated by the last show(), or null before it. */
    public View getContentView() {
        return contentView;
    }

    @Override
    public void show() {
        if (isShown()) return;
        Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        if (backgroundColorRes != 0) root.setBackgroundColor(context.getColor(backgroundColorRes));
        root.setOnClickListener(v -> {
            if (cancelableOnTouchOutside) dismiss();
        });
        View content = LayoutInflater.from(context).inflate(layoutId, root, false);
        ((FrameLayout.LayoutParams) content.getLayoutParams()).gravity = Gravity.CENTER;
        content.setClickable(true); // taps on the content are not outside touches
        root.addView(content);
        for (Map.Entry<Integer, OnClickListener> e : clickListeners.entrySet()) {
            View view = content.findViewById(e.getKey());
            OnClickListener listener = e.getValue();
            if (view != null) view.setOnClickListener(v -> listener.onClick(this, v));
        }
        d.setContentView(root);
        Window window = d.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        d.setCancelable(cancelableOnBack);
        d.setOnDismissListener(x -> onDismissed(d)); // back key; its message comes after an explicit dismiss()
        dialog = d;
        contentView = content;
        d.show();
    }

    /** Safe to call again or from a dismiss listener. */
    @Override
    public void dismiss() {
        Dialog d = dialog;
        if (d == null) return;
        if (d.isShowing()) d.dismiss();
        onDismissed(d);
    }

    @Override
    public boolean isShown() {
        return dialog != null && dialog.isShowing();
    }

    private void onDismissed(Dialog d) {
        if (d != dialog) return; // already reported
        dialog = null;
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) listener.onDismiss(this);
    }
}
