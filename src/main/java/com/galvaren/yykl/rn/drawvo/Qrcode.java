/*
 * Carries a text payload alongside the shared box settings given to DrawType; Text builds on this
 * class to reuse that text field.
 */
package com.galvaren.yykl.rn.drawvo;

public class Qrcode extends DrawType {
    private String text;
    private String scaleType;
    public Qrcode(String type,int x, int y, int width, int height,String background,String border, int borderWidth, int radius,String text) {
        super(type,x, y, width, height,background,border, borderWidth, radius);
        this.text = text;
    }
    public String getText() {
        return text;
    }
}
