/*
 * Gives a TextView the typeface of a font asset. Each XML constructor reads fontPath and calls
 * applyFont, which falls back to a fixed default asset when no path is set.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelviren.contactoptimizer.R;

/**
 * A TextView whose typeface comes from an asset path set in XML, the fontPath attribute of its
 * styleable.
 */
public class TypeFacedTextView extends TextView {

    /**
     * Null until an XML constructor reads it; the Context-only constructor leaves it null.
     */
    private String fontPath;

    public TypeFacedTextView(Context context) {
        // Built from code, the view keeps the platform typeface because applyFont never runs.
        super(context);
    }

    public TypeFacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styled = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TypeFacedTextView, 0, 0);

        try {
            fontPath = styled.getString(R.styleable.TypeFacedTextView_fontPath);
            applyFont();
        } finally {
            // The finally block releases the TypedArray whether or not createFromAsset throws for
            // a missing asset.
            styled.recycle();
        }

    }

    public TypeFacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Both default-style arguments are passed as 0, so defStyle does not affect fontPath.
        final TypedArray styled = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TypeFacedTextView, 0, 0);

        try {
            fontPath = styled.getString(R.styleable.TypeFacedTextView_fontPath);
            applyFont();
        } finally {
            styled.recycle();
        }
    }

    /**
     * The four-argument TextView constructor needs API level 21, and the NewApi lint warning is
     * suppressed.
     */
    @SuppressLint("NewApi")
    public TypeFacedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final TypedArray styled = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TypeFacedTextView, 0, 0);

        try {
            fontPath = styled.getString(R.styleable.TypeFacedTextView_fontPath);
            applyFont();
        } finally {
            styled.recycle();
        }

    }

    /**
     * Each call creates a new Typeface from the asset, and null and empty paths both take the
     * default.
     */
    private void applyFont() {
        if (TextUtils.isEmpty(fontPath))
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "myfont-light.ttf"));
        else
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
    }
}
