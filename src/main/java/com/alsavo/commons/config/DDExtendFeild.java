package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * An extension field of a list row: its kind (type), the content value it shows (key), its
 * label, icon, look and sizes (of the 320 px design; text sizes in sp), and the URI a tap opens.
 */
public class DDExtendFeild implements Serializable {
    /**
     * "1" text (the default), "2" price, "4" address, "8" count-down, "13" picture, "14"
     * pictures; "9" to "12" are text fields that show a pressed background.
     */
    public String type;
    /** The content's key of the value. */
    public String key;
    /** The label. */
    public String text;
    public String indexContent;
    /** Set when the field shows the content's value after its label; the value then decides whether it shows. */
    public String appendValue;
    /** Opened on a tap, each {key} in it replaced by the content's value of key. */
    public String uri;

    /** The name of an icon of the app, its height, height/width scale and space to the text. */
    public String icon;
    /**
     * Sizes are kept as text holding numbers of the 320 px design.
     */
    public String iconHeight;
    /**
     * iconHeight "12" with hwScale 0.5 gives an icon width of 24.
     */
    public float hwScale;
    public String iconTextSpace;
    /** "2" puts the icon above the text, else it is left of it. */
    public String textDirection;
    /** "1" left, "2" centre, "3" right. */
    public String textAlignment;

    public DDColor textColor;
    public String textSize;
    public DDColor valueColor;
    public String valueSize;
    public float lineSpace;

    /** Width as a share of the line's width, and width/height scale. */
    public float fatherWScale;
    /**
     * fieldWHScale 2 with a width of 100 gives a height of 50.
     */
    public float fieldWHScale;
    public String marginLeft;
    public String marginRight;
    public String paddingLeft;
    public String paddingTop;
    public String paddingRight;
    public String paddingBottom;

    /** Background, pressed background, border and corners (px). */
    public DDColor layoutNorBg;
    public DDColor layoutPreBg;
    public DDColor strokeColor;
    public int strokeWidth;
    public int cornerRadius;

    /** Count-down: "1" with 天/时/分/秒, "2" with colons, "3" with colons and a box per number. */
    public String style;
    /** Price: "2" in 万; the symbol before it. */
    public String priceUnit;
    public String priceSymbol;
    /** Picture: height/width scale and corner radius. */
    public float picHWScale;
    public String picCornerRadius;
}
