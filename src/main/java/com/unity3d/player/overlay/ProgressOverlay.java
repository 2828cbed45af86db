package com.unity3d.player.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Keeps at most one overlay and progress bar at a time, in static fields. They stay null until the
 * first successful show, and currentStyle is -1 whenever nothing is shown.
 */
public abstract class ProgressOverlay {
    // {large, large inverse, small, small inverse}
    public static final int[] progressStyles = {
            android.R.attr.progressBarStyleLarge,
            android.R.attr.progressBarStyleLargeInverse,
            android.R.attr.progressBarStyleSmall,
            android.R.attr.progressBarStyleSmallInverse,
    };
    public static ProgressBar progressBar = null;
    public static View overlayView = null;
    public static int currentStyle = -1;

    /**
     * @brief Show an indeterminate progress bar above a transparent full-size overlay view.
     * @param viewGroup The layout that receives the overlay and the progress bar.
     */
    public static void showProgress(Activity activity, FrameLayout viewGroup, int style) {
        // The style indexes progressStyles, so only 0 to 3 are accepted; any other value returns
        // without showing anything.
        if ((style < 0) || (style >= progressStyles.length)) return;
        if (viewGroup == null) {
            Log.w("Unity", "ViewGroup cannot be null.");
            return;
        }
        // A finishing or destroyed activity cannot host new views, so nothing is added.
        if ((activity == null) || activity.isFinishing() || activity.isDestroyed()) return;
        // Calling again with the same style on the same layout keeps the views already shown. A
        // different style or layout removes both views and builds new ones.
        if (progressBar != null) {
            if (currentStyle != style || progressBar.getParent() != viewGroup) {
                if (overlayView != null) {
                    // Both views were added to the same layout, so the progress bar's parent also
                    // holds the overlay.
                    ViewGroup parentGroup = (ViewGroup) progressBar.getParent();
                    if (parentGroup != null) {
                        parentGroup.removeView(progressBar);
                        parentGroup.removeView(overlayView);
                    }
                    progressBar = null;
                    overlayView = null;
                }
                currentStyle = -1;
            } else {
                return;
            }
        }
        currentStyle = style;

        ProgressBar pb = new ProgressBar(activity, null, progressStyles[currentStyle]);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        pb.setLayoutParams(lp);
        pb.setBackground(new ColorDrawable(Color.TRANSPARENT));



        pb.setIndeterminate(true);



        progressBar = pb;

        // Overlay

        View v = new View(activity);
        v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        v.setBackgroundColor(Color.TRANSPARENT);
        // Taking focus lets the key listener below receive key events, including back, while the
        // overlay is shown.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true; // Block touch events from passing through the overlay
            }
        });

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return true; // Block back button and other key events
            }
        });
        overlayView = v;

        // The overlay goes in first so the progress bar, added after it, draws on top.
        viewGroup.addView(overlayView);

        viewGroup.addView(progressBar);
    }



}
