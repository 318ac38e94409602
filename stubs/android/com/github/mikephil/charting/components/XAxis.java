// Stand-in for MPAndroidChart's XAxis (library not served here): labels the x values; its position is
// a drawing option and is ignored.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
