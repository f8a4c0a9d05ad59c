/*
 * Names three states: no buttons shown, left shown, or right shown.
 */
package com.QuavaNo.spcardiac;

enum ButtonsState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
