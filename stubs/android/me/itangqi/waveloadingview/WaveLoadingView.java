// Stand-in for itangqi's WaveLoadingView (library not served here): keeps its progress, titles and
// colours and shows the titles and the progress as text (in the wave colour); draws no wave or shape.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class WaveLoadingView extends TextView {

    public enum ShapeType {
        CIRCLE
    }

    private int progressValue;
    private String centerTitle = "";
    private String bottomTitle = "";
    private int waveColor;
    private int borderColor;

    public WaveLoadingView(Context context) {
        super(context);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        showValues();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        showValues();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        showValues();
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        setTextColor(waveColor);
    }

    public int getWaveColor() {
        return waveColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    /** The shape only matters for drawing, which is not done here. */
    public void setShapeType(ShapeType shapeType) {
    }

    private void showValues() {
        StringBuilder sb = new StringBuilder();
        if (centerTitle.length() > 0) {
            sb.append(centerTitle).append('\n');
        }
        if (bottomTitle.length() > 0) {
            sb.append(bottomTitle).append('\n');
        }
        setText(sb.append("level ").append(progressValue).append(" %"));
    }
}
