/*
 * Defines the two values a screen's look can take, WHITE and BLACK.
 */
package com.android.dazhihui.ui.screen;

/**
 * The look a screen is shown in; the screens re-apply their header and colours when one arrives.
 */
public enum ScreenEvent {
    WHITE,
    BLACK
}
