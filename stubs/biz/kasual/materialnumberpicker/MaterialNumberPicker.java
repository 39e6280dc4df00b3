// Small replacement for the MaterialNumberPicker library, which no registry serves: an
// android.widget.NumberPicker set up by the Builder calls the settings screen makes.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public static class Builder {

        private final MaterialNumberPicker picker;
        private int defaultValue;

        public Builder(Context context) {
            picker = new MaterialNumberPicker(context);
        }

        public Builder minValue(int value) {
            picker.setMinValue(value);
            return this;
        }

        public Builder maxValue(int value) {
            picker.setMaxValue(value);
            return this;
        }

        public Builder defaultValue(int value) {
            defaultValue = value;
            return this;
        }

        public Builder backgroundColor(int color) {
            picker.setBackgroundColor(color);
            return this;
        }

        public Builder separatorColor(int color) {
            // Only on API 29 and up, and the color itself is never applied: zero hides the divider
            // and any other value gives a 2-pixel one, whereas the library paints the divider in
            // the given color.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setSelectionDividerHeight(color == 0 ? 0 : 2);
            }
            return this;
        }

        public Builder textColor(int color) {
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(color);
            }
            return this;
        }

        public Builder textSize(float size) {
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, picker.getResources().getDisplayMetrics()));
            }
            return this;
        }

        public Builder enableFocusability(boolean focusable) {
            picker.setDescendantFocusability(focusable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            picker.setWrapSelectorWheel(wrap);
            return this;
        }

        public MaterialNumberPicker build() {
            picker.setValue(defaultValue);
            return picker;
        }
    }
}
