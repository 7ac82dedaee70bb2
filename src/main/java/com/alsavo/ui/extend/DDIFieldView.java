package com.alsavo.ui.extend;

import android.view.View;

import com.alsavo.commons.config.DDExtendFeild;

/**
 * An extension field view. DDExtendUtils gives it its line number, the width of its line, the
 * visibility it has when empty, its line and where its lines are, then create() builds it from
 * its config; setValue later shows its text or value or hides it.
 */
public interface DDIFieldView {

    /**
     * Set before create(), as the other setters are, so create() can use them.
     */
    void setLineNum(int lineNum);

    void setFatherWidth(int fatherWidth);

    /** The visibility the field takes when it has nothing to show. */
    void setEmptyVisibility(int visibility);

    /** The line the field is in: it shows when one of its fields does. */
    void setLineView(View lineView);

    /** Where its lines are: "1" in the item, "2" on its picture, "3" in a list, "4" in its title. */
    void setOnFather(String onFather);

    /**
     * Read back by DDExtendUtils to tell where the field's lines are.
     */
    String getOnFather();

    /** Builds the field from its config: text style, icon, background and layout params. */
    void create();

    /** Shows the label alone. */
    void setOnlyFieldText(String fieldText);

    /** Shows the label and the content's value. */
    void setFieldContent(String extendText, String extendValue);

    /**
     * Hides this field only. Its line is shown again through setExtendLineViewVisiable.
     */
    void setExtendFieldViewGone();

    void setExtendFieldViewVisiable();

    void setExtendLineViewVisiable();

    DDExtendFeild getFieldConfig();
}
