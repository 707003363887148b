/*
 * Wraps a CompatPopupWindow around a view the subclass builds and shows it beside an anchor, then
 * starts the subclass's entry animation on its container view. The window is given this object as
 * its DismissCallback, so closing goes through canDismiss and confirmDismiss here. Offsets must be
 * set before showPopupWindow, which reads them.
 */
package com.pelnotra.bassbooster.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

/**
 * A popup menu shown beside an anchor view in a CompatPopupWindow. Subclasses give its view, the
 * part that animates in, and an optional exit animator that runs before the window closes.
 */
public abstract class BasePopup implements DismissCallback {

    protected Activity context;
    private View popupView;
    private CompatPopupWindow popupWindow;
    private int offsetX;
    private int offsetY;

    /**
     * context is set first because createContentView(), called next from this constructor, usually
     * inflates with createPopupById, and that uses context. Subclass fields set after super
     * returns are still unset while createContentView runs.
     */
    public BasePopup(Activity context, int width, int height) {
        this.context = context;
        popupView = createContentView();
        popupWindow = new CompatPopupWindow(popupView, width, height, this);
        // A plain ColorDrawable gives the window a transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    public abstract View createContentView();

    public abstract View getContainerView();

    protected abstract Animation createAnimation();

    public abstract Animator getExitAnimator();

    public abstract View getArrowView();

    public View findViewById(int id) {
        return popupView.findViewById(id);
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View getPopupWindowView() {
        return popupView;
    }

    protected Animation getScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        return PopupAnimations.createScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    protected Animation getFadeAnimation() {
        return PopupAnimations.createFadeAnimation();
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getPopupWidth() {
        // UNSPECIFIED specs give the width the content asks for, not limited by the screen. It
        // works before the window is shown.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return popupView.getMeasuredWidth();
    }

    public void showPopupWindow(View anchor) {
        // The offsets shift the window from the anchor's bottom start corner. Negative values move
        // it left and up.
        popupWindow.showAsDropDown(anchor, offsetX, offsetY, Gravity.TOP | Gravity.START);
        // A new animation is made on every show. It runs only when both it and the container view
        // exist.
        Animation animation = createAnimation();
        if (animation != null && getContainerView() != null) {
            getContainerView().startAnimation(animation);
        }
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    /**
     * Closes at once, or after the exit animator has run.
     */
    @Override
    public boolean confirmDismiss() {
        Animator exitAnimator = getExitAnimator();
        if (exitAnimator == null) {
            return true;
        }
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popupWindow.dismissNow();
            }
        });
        exitAnimator.start();
        // Returning false keeps the window open until the listener above closes it through
        // dismissNow.
        return false;
    }
}
