/*
 * Empty default callbacks for swipe buttons, given the row position; subclasses override only the
 * ones they need.
 */
package com.QuavaNo.spcardiac;

public abstract class SwipeControllerActions {

    public void onRightClicked(int position) {
    }

    public void onLeftClicked(int position) {
    }
}
