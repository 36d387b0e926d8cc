/*
 * Adds emoji processing to a TextView by keeping an EmojiInputFilter in its input filter array and
 * wrapping its transformation method in an EmojiTransformationMethod. EmojiTextHelper always
 * installs HelperApi, which forwards calls to a HelperPreApi only when the static field j of f_2
 * is non-null. Otherwise it returns filters unchanged and only records the enabled flag.
 * HelperPreApi owns the enabled flag, a single filter instance and the target view, and its
 * setEnabled applies both the transformation and the filter changes to the view.
 */
package app.text.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextHelper {

    public final BaseHelper helper;

    /**
     * Rejects a null view up front, so no later call on the helper can fail on a missing view.
     */
    public EmojiTextHelper(TextView textView) {
        if (textView == null) {
            throw new NullPointerException("textView cannot be null");
        }
        helper = new HelperApi(textView);
    }

    public static class BaseHelper {

        public InputFilter[] applyFilters(InputFilter[] filters) {
            throw null;
        }

        public void setEnabled(boolean enabled) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        public void onEnabledChanged(boolean enabled) {
            throw null;
        }
    }

    public static final class HelperApi extends BaseHelper {

        /**
         * Holds the enabled state for both classes, so isEnabled reads it here whether or not the
         * configuration check passes.
         */
        public final HelperPreApi internalHelper;

        public HelperApi(TextView textView) {
            internalHelper = new HelperPreApi(textView);
        }

        // The emoji support only acts once its shared instance has been configured
        @Override
        public final InputFilter[] applyFilters(InputFilter[] filters) {
            if (androidx.emoji2.text.f_2.j != null) {
                return internalHelper.applyFilters(filters);
            } else {
                return filters;
            }
        }

        @Override
        public final void setEnabled(boolean enabled) {
            if (androidx.emoji2.text.f_2.j != null) {
                internalHelper.setEnabled(enabled);
            } else {
                // Stores the flag without touching the view, so the view's filters and
                // transformation method stay as they were.
                internalHelper.enabled = enabled;
            }
        }

        @Override
        public final boolean isEnabled() {
            return internalHelper.enabled;
        }

        @Override
        public final void onEnabledChanged(boolean enabled) {
            if (androidx.emoji2.text.f_2.j != null) {
                internalHelper.onEnabledChanged(enabled);
            }
        }
    }

    public static final class HelperPreApi extends BaseHelper {

        public final TextView textView;
        public final EmojiInputFilter filter;
        /**
         * Starts true, so a new helper adds its filter on the first applyFilters call.
         */
        public boolean enabled;

        public HelperPreApi(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            // Each helper has one filter instance, and applyFilters looks for this exact instance
            // by identity when enabled.
            this.filter = new EmojiInputFilter(textView);
        }

        @Override
        public final InputFilter[] applyFilters(InputFilter[] filters) {
            if (enabled) {
                int index = 0;
                final int length = filters.length;
                while (index < length) {
                    // Compares by identity, so another EmojiInputFilter object does not count and
                    // this helper's instance is still appended.
                    if (filters[index] == filter) {
                        // The filter is already present, so the caller's array is returned as is
                        // and no duplicate is added.
                        return filters;
                    }
                    index++;
                }

                // Appends the filter after all existing ones; for example, a 2-element array
                // becomes 3 elements with the filter at index 2.
                final InputFilter[] newArray = new InputFilter[filters.length + 1];
                System.arraycopy(filters, 0, newArray, 0, length);
                newArray[length] = filter;

                return newArray;

            } else {
                // Drop every emoji input filter while disabled
                SparseArray<InputFilter> emojiFilters = new SparseArray<>(1);
                // Records the position of every EmojiInputFilter, not just this helper's own
                // instance.
                for (int index = 0; index < filters.length; index++) {
                    InputFilter current = filters[index];
                    if (current instanceof EmojiInputFilter) {
                        emojiFilters.put(index, current);
                    }
                }
                // With nothing to remove, the original array is returned without a copy.
                if (emojiFilters.size() == 0) {
                    return filters;
                }
                final int length = filters.length;
                final InputFilter[] newArray = new InputFilter[filters.length - emojiFilters.size()];
                int target = 0;
                // Copies the remaining filters in order; for example, [A, E, B] with E at index 1
                // becomes [A, B].
                for (int index = 0; index < length; index++) {
                    if (emojiFilters.indexOfKey(index) < 0) {
                        newArray[target] = filters[index];
                        target++;
                    }
                }
                return newArray;
            }
        }

        @Override
        public final void setEnabled(boolean enabled) {
            this.enabled = enabled;

            // The transformation is updated before the filters are reapplied, and both read the
            // enabled field set just above.
            updateTransformationMethod();

            // Reads the view's current filters and writes back the result, which adds or removes
            // the emoji filter to match the flag.
            textView.setFilters(applyFilters(textView.getFilters()));
        }

        @Override
        public final boolean isEnabled() {
            return enabled;
        }

        @Override
        public final void onEnabledChanged(boolean enabled) {
            // Only enabling acts here; disabling leaves the transformation method as it is.
            if (enabled) {
                updateTransformationMethod();
            }
        }

        public final void updateTransformationMethod() {
            final TransformationMethod transformationMethod = textView.getTransformationMethod();
            TransformationMethod newTransformationMethod = transformationMethod;
            if (enabled) {
                // Skips wrapping when the method is already wrapped, which avoids nesting, and
                // when it hides a password.
                if (!(transformationMethod instanceof EmojiTransformationMethod)
                        && !(transformationMethod instanceof PasswordTransformationMethod)) {
                    newTransformationMethod = new EmojiTransformationMethod(transformationMethod);
                }
            } else {
                if (transformationMethod instanceof EmojiTransformationMethod) {
                    // Unwraps one level, restoring the method that was wrapped.
                    newTransformationMethod = ((EmojiTransformationMethod) transformationMethod).transformationMethod;
                }
            }

            // Set on the view even when the method is unchanged.
            textView.setTransformationMethod(newTransformationMethod);
        }
    }
}
