// Stand-in for MPAndroidChart's chart view (library not served here): keeps the data, description and
// x axis formatter it is given and lists them as text (the description, then each data set's label
// with its values as "x label=y"); draws no chart. A tap selects the next value of the first data
// set through highlightValue, which tells the OnChartValueSelectedListener, as a tap on a point would.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends LinearLayout {

    private final TextView text;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    private T data;
    private OnChartValueSelectedListener listener;
    private int tapIndex;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        text = new TextView(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNextValue();
            }
        });
        showData();
    }

    public void setData(T data) {
        this.data = data;
        tapIndex = 0;
        showData();
    }

    public T getData() {
        return data;
    }

    /** Drops the data; the chart then shows that it has none. */
    public void clear() {
        setData(null);
    }

    public void notifyDataSetChanged() {
        showData();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Nothing is drawn, so there is nothing to animate or zoom. */
    public void animateY(int durationMillis) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Selects the value at x of the given data set and tells the listener; if there is none,
     * the listener hears that nothing is selected.
     */
    public void highlightValue(float x, int dataSetIndex) {
        if (listener == null) {
            return;
        }
        Entry found = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(dataSetIndex);
            for (int i = 0; i < set.getEntryCount() && found == null; i++) {
                if (set.getEntryForIndex(i).getX() == x) {
                    found = set.getEntryForIndex(i);
                }
            }
        }
        if (found == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(found, new Highlight(x, found.getY(), dataSetIndex));
        }
    }

    private void selectNextValue() {
        if (data == null || data.getDataSetCount() == 0 || data.getDataSetByIndex(0).getEntryCount() == 0) {
            return;
        }
        IDataSet<? extends Entry> set = data.getDataSetByIndex(0);
        tapIndex = tapIndex % set.getEntryCount();
        highlightValue(set.getEntryForIndex(tapIndex).getX(), 0);
        tapIndex++;
    }

    private void showData() {
        // The caller may have removed all child views, so the text view is put back as needed.
        if (text.getParent() == null) {
            addView(text);
        }
        if (data == null) {
            text.setText("No chart data available.");
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (description.isEnabled() && description.getText() != null && description.getText().length() > 0) {
            sb.append(description.getText()).append('\n');
        }
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            sb.append(set.getLabel()).append(':');
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                String x = formatter != null ? formatter.getFormattedValue(e.getX(), xAxis) : String.valueOf(e.getX());
                sb.append(' ').append(x).append('=').append(e.getY());
            }
            sb.append('\n');
        }
        text.setText(sb.toString().trim());
    }
}
