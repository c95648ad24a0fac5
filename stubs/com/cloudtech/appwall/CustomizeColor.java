/* Stand-in for CloudTech appwall's CustomizeColor. */
package com.cloudtech.appwall;

public class CustomizeColor {
    private int mainThemeColor;

    public void setMainThemeColor(int color) {
        mainThemeColor = color;
    }
}
