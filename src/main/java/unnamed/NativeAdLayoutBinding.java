/*
 * Wraps the inflated R.layout.native_ad root as a typed NativeAdView; both fields hold the same
 * object, because the layout's root is the ad view itself. Callers either inflate the layout
 * through this class or bind a root they already hold, and every path ends in bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasano.marsproxy.R;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * View binding of R.layout.native_ad, whose root is the NativeAdView itself. Home includes that
 * layout (as R.id.native_ad_layout); TemplateView inflates it.
 */
public final class NativeAdLayoutBinding {

    @NonNull
    public final NativeAdView rootView;

    @NonNull
    public final NativeAdView nativeAdView;

    private NativeAdLayoutBinding(@NonNull NativeAdView rootView, @NonNull NativeAdView nativeAdView) {
        this.rootView = rootView;
        this.nativeAdView = nativeAdView;
    }

    @NonNull
    public NativeAdView getRoot() {
        return rootView;
    }

    @NonNull
    public static NativeAdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NativeAdLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching and adds the view afterwards, so root is the layout's own
        // NativeAdView and not the parent that an attaching inflate returns; attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.native_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NativeAdLayoutBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        NativeAdView nativeAdView = (NativeAdView) rootView;
        return new NativeAdLayoutBinding(nativeAdView, nativeAdView);
    }
}
