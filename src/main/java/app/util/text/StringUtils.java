/*
 * Small text helpers for form fields and HTML labels.
 */
package app.util.text;

import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

public class StringUtils {

    /** True when the field's trimmed text is empty. */
    public static boolean isEmpty(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }

    /** Formats the HTML template with the arguments and shows it in the view. */
    public static void setFormattedText(String template, Object[] args, TextView view) {
        // Formatting runs before HTML parsing, so placeholders are filled first; a template that
        // needs more arguments than given makes String.format throw.
        view.setText(Html.fromHtml(String.format(template, args), Html.FROM_HTML_MODE_LEGACY));
    }
}
