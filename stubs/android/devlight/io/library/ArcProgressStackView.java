// Stand-in for devlight's ArcProgressStackView (library not served here): keeps the models (title,
// progress, colours) it is given and lists them as text, one line each; draws and animates no arcs.
package devlight.io.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArcProgressStackView extends TextView {

    public static class Model {

        private final String title;
        private final float progress;
        private final int bgColor;
        private final int color;

        public Model(String title, float progress, int bgColor, int color) {
            this.title = title;
            this.progress = progress;
            this.bgColor = bgColor;
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public float getProgress() {
            return progress;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getColor() {
            return color;
        }
    }

    private List<Model> models = new ArrayList<>();

    public ArcProgressStackView(Context context) {
        super(context);
    }

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModels(List<Model> models) {
        this.models = models;
        showModels();
    }

    public List<Model> getModels() {
        return models;
    }

    /** The arcs' size and animation only matter for drawing, which is not done here. */
    public void setDrawWidthDimension(float drawWidthDimension) {
    }

    public void setAnimationDuration(long animationDuration) {
    }

    /** Shows the models' progress at once. */
    public void animateProgress() {
        showModels();
    }

    private void showModels() {
        StringBuilder sb = new StringBuilder();
        for (Model model : models) {
            if (model.getTitle().length() > 0) {
                sb.append(model.getTitle()).append(": ");
            }
            sb.append(String.format(Locale.US, "%.1f %%", model.getProgress())).append('\n');
        }
        setText(sb.toString().trim());
    }
}
