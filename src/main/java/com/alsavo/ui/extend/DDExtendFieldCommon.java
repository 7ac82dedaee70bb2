/*
 * Builds a field's text as one spannable string: the label keeps the view's own style, and the
 * value after it takes the colour and the size in dp from the field's config when these are set.
 */
package com.alsavo.ui.extend;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alsavo.commons.config.DDExtendFeild;

/** The text field (type 1, and any type the app doesn't know): the label, then the value in its own colour and size. */
public class DDExtendFieldCommon extends DDExtendFieldBaseTextView {

    public DDExtendFieldCommon(Context context, DDExtendFeild config) {
        super(context, config);
    }

    @Override
    public void setFieldContent(String extendText, String extendValue) {
        // A null label becomes empty so the value's spans still start right after it.
        String label = extendText == null ? "" : extendText;
        SpannableString text = new SpannableString(label + extendValue);
        if (mFieldConfig.valueColor != null) {
            // The span runs from the label's end to the text's end, so only the value is coloured;
            // e.g. label "Size: " (6 chars) and value "XL" colour chars 6 and 7.
            text.setSpan(new ForegroundColorSpan(mFieldConfig.valueColor.getColor()), label.length(), text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        try {
            // The size is whole dp (the true flag); a null, empty or non-numeric size throws
            // NumberFormatException, and the value keeps the view's text size.
            text.setSpan(new AbsoluteSizeSpan(Integer.parseInt(mFieldConfig.valueSize), true), label.length(),
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (NumberFormatException e) {
        }
        setText(text);
    }
}
