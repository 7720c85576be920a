package ralrano.core.component;

import android.content.Context;

/**
 * An alert with a title and a message, with one button.
 */
public class MPSAlert1BDialog extends MPSBaseDialog {

    MPSAlert1BDialog(Builder builder) {
        super(builder, false);
    }

    public static class Builder extends MPSBaseDialog.BaseBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public MPSAlert1BDialog create() {
            return new MPSAlert1BDialog(this);
        }
    }
}
