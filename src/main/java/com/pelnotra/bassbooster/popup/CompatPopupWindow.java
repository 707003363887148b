/*
 * Wraps PopupWindow so that showing a popup can carry the immersive fullscreen system UI flags
 * onto its content view, and so that closing goes through a DismissCallback. Both show paths make
 * the window unfocusable and show it, then copy the flags, make it focusable again and call
 * update() so the new focus state takes effect. On API 24 exactly, a drop-down is placed by hand
 * with showAtLocation at the anchor's window coordinates; above API 24 the height is first reset
 * to wrap content. dismiss() closes only when the callback allows and confirms it, while
 * dismissNow() closes the window directly.
 */
package com.pelnotra.bassbooster.popup;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CompatPopupWindow extends PopupWindow {

    /**
     * Exactly API 24 takes the hand-placed drop-down path; any later level takes the stock path
     * with a wrap-content height.
     */
    private final boolean isApi24 = Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    private final boolean isAboveApi24 = Build.VERSION.SDK_INT > Build.VERSION_CODES.N;
    /**
     * Consulted on every dismiss(); when it is null, dismiss() never closes the window and only
     * dismissNow() does.
     */
    private DismissCallback callback;

    public CompatPopupWindow(View contentView, int width, int height, DismissCallback callback) {
        super(contentView, width, height);
        this.callback = callback;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (isApi24 && anchor != null) {
            // API 24: place the popup below the anchor manually
            int[] point = new int[2];
            anchor.getLocationInWindow(point);

            // The cast requires the anchor's context to be an Activity, otherwise it throws
            // ClassCastException here.
            final Activity activity = (Activity) anchor.getContext();
            int x = point[0] + xoff;
            // Example: an anchor at window y 400, 100 tall, with yoff 10 gives y = 510, so the
            // popup's top sits just under the anchor.
            int y = point[1] + anchor.getHeight() + yoff;

            // The window is shown while unfocusable, and focus is only turned back on after the
            // flags are applied, with update() pushing that change to the shown window.
            setFocusable(false);
            super.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
            checkFullscreenFlags(getContentView());
            setFocusable(true);
            update();
        } else {
            if (isAboveApi24) setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); //wrap_content support above api24
            setFocusable(false);

            super.showAsDropDown(anchor, xoff, yoff, gravity);

            checkFullscreenFlags(getContentView());
            setFocusable(true);
            update();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setFocusable(false);

        super.showAtLocation(parent, gravity, x, y);

        checkFullscreenFlags(getContentView());
        setFocusable(true);
        update();
    }

    void checkFullscreenFlags(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int flags = view.getSystemUiVisibility();
                // This is an equality test, not a bit test, so it matches only when the view
                // carries exactly this set of flags and no other bit.
                boolean fullscreen = flags == (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//current activity is in fullscreen mode
                if (fullscreen) {
                    setFullscreenFlags(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFullscreenFlags(View view) {
        if (view == null) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // canDismiss is checked first, and confirmDismiss is asked only when it passes; either
        // returning false leaves the window open.
        if (callback == null) return;

        if (!callback.canDismiss()) return;

        if (callback.confirmDismiss()) {
            dismissNow();
        }
    }

    /**
     * Skips the callback checks; it is package-private so code in this package can close the
     * window directly.
     */
    void dismissNow() {
        super.dismiss();
    }

}
