/*
 * Two checks that CompatPopupWindow.dismiss asks, in order, before closing.
 */
package com.pelnotra.bassbooster.popup;

interface DismissCallback {

    boolean canDismiss();
    boolean confirmDismiss();
}
