/*
 * Two EditText helpers. One appends an input filter that strips symbol and surrogate characters
 * from typed or pasted text. The other opts the field out of autofill.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

public class EditTextUtils {

    /**
     * Keeps emoji and other symbol characters out of the field; the field's other filters stay.
     */
    public static void applyInputFilter(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        // Copies the existing filters first so they keep their order; the new filter runs last.
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new SymbolFilter();
        editText.setFilters(newFilters);
    }

    public static void disableAutofill(EditText editText) {
        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    private static class SymbolFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean dropped = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                int type = Character.getType(c);
                // Both halves of every surrogate pair are dropped, so any character outside the
                // Basic Multilingual Plane is removed, not only emoji.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    dropped = true;
                } else {
                    kept.append(c);
                }
            }
            // Returning null lets Android insert the source unchanged. Returning kept replaces it;
            // for example, "a" plus a two-char surrogate pair becomes "a".
            return dropped ? kept : null;
        }
    }
}
