package de.bluecolored.bluemap.api.markers;

import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

/**
 * Stand-in for BlueMap's ShapeMarker: a shape at a height, with a label and an HTML detail and its
 * colours. Line width and the other drawing settings are accepted and not kept: the stand-in draws nothing.
 */
public class ShapeMarker {

    private final String label;
    private final String detail;
    private final Shape shape;
    private final float shapeY;
    private final Color lineColor;
    private final Color fillColor;

    private ShapeMarker(String label, String detail, Shape shape, float shapeY, Color lineColor, Color fillColor) {
        this.label = label;
        this.detail = detail;
        this.shape = shape;
        this.shapeY = shapeY;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public Shape getShape() {
        return shape;
    }

    public float getShapeY() {
        return shapeY;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public static class Builder {

        private String label;
        private String detail;
        private Shape shape;
        private float shapeY;
        private Color lineColor;
        private Color fillColor;

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder detail(String detail) {
            this.detail = detail;
            return this;
        }

        public Builder shape(Shape shape, float y) {
            this.shape = shape;
            this.shapeY = y;
            return this;
        }

        public Builder lineColor(Color color) {
            this.lineColor = color;
            return this;
        }

        public Builder lineWidth(int width) {
            return this;
        }

        public Builder fillColor(Color color) {
            this.fillColor = color;
            return this;
        }

        public Builder depthTestEnabled(boolean enabled) {
            return this;
        }

        public Builder listed(boolean listed) {
            return this;
        }

        public ShapeMarker build() {
            return new ShapeMarker(label, detail, shape, shapeY, lineColor, fillColor);
        }
    }
}
