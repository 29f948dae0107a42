/*
 * Holds an image element's source string and scale type, on top of the position, size, background,
 * border and radius settings that it passes unchanged to DrawType.
 */
package com.galvaren.yykl.rn.drawvo;

public class Image extends DrawType {
    private String image;
    private String scaleType;

    public Image(String type,int x, int y, int width, int height,String background,String border, int borderWidth, int radius,String image,String scaleType) {
        super(type,x, y, width, height,background,border, borderWidth, radius);
        this.image = image;
        this.scaleType = scaleType;
    }


    public String getImage() {
        return image;
    }

    public String getScaleType() {
        return scaleType;
    }
}
