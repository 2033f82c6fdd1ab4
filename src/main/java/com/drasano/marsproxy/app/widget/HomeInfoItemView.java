/*
 * Builds a compound home-screen item that shows a title, a value and a caption as three text views
 * inside one inflated child layout. Each constructor chains to the four-argument one. That
 * constructor first inflates the child layout through initViews so the three fields are set, then
 * reads the three text attributes from XML and applies them. After construction, setTexts replaces
 * only the title and value, leaving the caption as XML set it.
 */
package com.drasano.marsproxy.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.drasano.marsproxy.R;

import unnamed.Styleable;

public class HomeInfoItemView extends FrameLayout {

    public AppCompatTextView titleView;

    public AppCompatTextView valueView;

    public AppCompatTextView captionView;

    public HomeInfoItemView(@NonNull Context context) {
        this(context, null);
    }

    public HomeInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This must run before the setText calls below, which would throw on the still-null fields
        // otherwise.
        initViews(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.HomeInfoItemView, defStyleAttr, defStyleRes);
        // An unset attribute yields null, which shows as empty text.
        String title = ta.getString(R.styleable.HomeInfoItemView_infoTitle);
        String value = ta.getString(R.styleable.HomeInfoItemView_infoValue);
        String caption = ta.getString(R.styleable.HomeInfoItemView_infoCaption);
        titleView.setText(title);
        valueView.setText(value);
        captionView.setText(caption);
        // Recycling returns the array to the framework's pool, so no reads may follow it.
        ta.recycle();
    }

    public final void initViews(Context context) {
        // With a null parent the root's layout_ attributes are dropped, so addView gives it this
        // FrameLayout's default parameters, which match the parent in both directions. Because the
        // method is final, the constructor's call cannot run a subclass override on a half-built
        // object.
        View rootView = LayoutInflater.from(context).inflate(R.layout.bi, null);
        titleView = rootView.findViewById(R.id.i_);
        valueView = rootView.findViewById(R.id.i9);
        captionView = rootView.findViewById(R.id.i8);
        addView(rootView);
    }

    /**
     * The caption is left as it is.
     */
    public final void setTexts(CharSequence title, CharSequence value) {
        titleView.setText(title);
        valueView.setText(value);
    }

    /**
     * Both overrides only delegate to FrameLayout, so drawing and measuring behave as in the base
     * class.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int width, int height) {
        super.onMeasure(width, height);
    }
}
