/*
 * Holds the position, size and box style shared by every drawable element. Fields are set only in
 * the constructor and are read through getters afterwards.
 */
package com.galvaren.yykl.rn.drawvo;

/**
 * Base of every drawable element: its type name, position, size, background and border.
 */
public class DrawType {
    /**
     * Keeps the request's type string, such as text, image or qrcode. No getter exposes it, so
     * drawing dispatches on the subclass instead.
     */
    private String type;
    private int x;
    private int y;
    private int width;
    private int height;
    private String backgroundColor;
    private String borderColor;
    private int borderWidth;
    private int borderRadius;

    /**
     * Colors are stored as strings and parsed only when drawn, so an invalid color passes
     * construction and fails at render time. GenerateImage.Builder passes its values in exactly
     * this parameter order.
     */
    public DrawType(String type,int x, int y, int width, int height,String background,String border, int borderWidth, int radius) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.backgroundColor = background;
        this.borderColor = border;
        this.borderWidth = borderWidth;
        this.borderRadius = radius;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderRadius() {
        return borderRadius;
    }
}
