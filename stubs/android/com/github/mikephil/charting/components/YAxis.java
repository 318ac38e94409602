// Stand-in for MPAndroidChart's YAxis (library not served here): nothing is drawn for it.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
