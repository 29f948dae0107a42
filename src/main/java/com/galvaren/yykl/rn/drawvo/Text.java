/*
 * Extends Qrcode to reuse its text field and box settings, adding font size, weight, alignment and
 * color. All values are stored exactly as given, with no range or null checks.
 */
package com.galvaren.yykl.rn.drawvo;

public class Text extends Qrcode {
    private int fontSize;
    private int fontWeight;
    private String textAlign;
    private String color;
    public Text(String type,int x, int y, int width, int height,String background,String border,
          int borderWidth, int radius,String text, int fontSize, int fontWeight, String textAlign, String color) {
           // Text goes up to Qrcode, so the inherited getText returns it.
           super(type,x, y, width, height,background,border, borderWidth, radius,text);
        this.fontSize = fontSize;
        this.fontWeight = fontWeight;
        this.textAlign = textAlign;
        this.color = color;
    }
    public int getFontSize() {
        return fontSize;
    }
    public int getFontWeight() {
        return fontWeight;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public String getColor() {
        return color;
    }
}
