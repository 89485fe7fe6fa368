/*
 * Shared layout constants for the wizard screens. The addons in this package place their buttons
 * using headerTop, left, footerBottom, doubleButtonSpacing, wideButtonWidth and shortButtonWidth.
 */
package com.meltanor.gui;

public class WizardConfig {
    public static final int headerTop = 12;
    public static final int left = 12;
    public static final int right = 12;
    public static final int footerBottom = 6;
    public static final int headerHeight = 43;
    public static final int footerHeight = 32;
    public static final int contentTop = 33;
    public static final int titleSpacing = 36;
    public static final int doubleButtonSpacing = 12;
    public static final int wideButtonWidth = 100;
    public static final int shortButtonWidth = 60;
    public static final float lineHeight = 1.6f;
}
