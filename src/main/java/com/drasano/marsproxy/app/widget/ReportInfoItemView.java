/*
 * Builds a compound report item that shows an icon, a title and a value text, all held in one
 * inflated child layout. Every constructor ends in the four-argument one. That constructor
 * inflates the layout through initViews to fill the three fields, then reads the icon and two
 * strings from XML attributes and applies them. Afterwards setText changes only the value text,
 * while the icon and title keep what XML gave them.
 */
package com.drasano.marsproxy.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.drasano.marsproxy.R;

import unnamed.Styleable;

public class ReportInfoItemView extends FrameLayout {

    public ImageView iconView;

    public AppCompatTextView titleView;

    public AppCompatTextView valueView;

    public ReportInfoItemView(@NonNull Context context) {
        this(context, null);
    }

    public ReportInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReportInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ReportInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The child views must exist before the attribute values are applied to them below.
        initViews(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.ReportInfoItemView, defStyleAttr, defStyleRes);
        // An unset attribute gives null, which clears the image or text.
        Drawable icon = ta.getDrawable(R.styleable.ReportInfoItemView_reportIcon);
        String title = ta.getString(R.styleable.ReportInfoItemView_reportTitle);
        String text = ta.getString(R.styleable.ReportInfoItemView_reportText);
        iconView.setImageDrawable(icon);
        titleView.setText(title);
        valueView.setText(text);
        // The array goes back to the framework's pool here, so it must not be read after this
        // line.
        ta.recycle();
    }

    public final void initViews(Context context) {
        // With no parent at inflation the root's layout_ attributes are ignored, and addView then
        // applies FrameLayout's default match-parent parameters.
        View rootView = LayoutInflater.from(context).inflate(R.layout.bl, null);
        iconView = rootView.findViewById(R.id.ia);
        titleView = rootView.findViewById(R.id.ib);
        valueView = rootView.findViewById(R.id.id);
        addView(rootView);
    }

    /**
     * Both overrides just call the superclass, so drawing and measuring are unchanged.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int width, int height) {
        super.onMeasure(width, height);
    }

    /**
     * Only the value view is updated, while the icon and title stay as the attributes set them.
     */
    public final void setText(CharSequence text) {
        valueView.setText(text);
    }
}
