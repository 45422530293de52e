/*
 * An AdOverlay with a semi-transparent black backdrop that stores a Runnable for opening an
 * external app.
 */
package com.cysalor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.cysalor.internal.ui.AdOverlay;

/**
 * Only a Context constructor exists, so this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class AirnowViewContainer extends AdOverlay {
    private Runnable externalAppOpenListener;

    public AirnowViewContainer(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#88000000"));
    }

    protected void setOnExternalAppOpenListener(Runnable listener) {
        this.externalAppOpenListener = listener;
    }
}
