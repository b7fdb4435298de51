package pl.zennevik.rectscaler;

import android.graphics.RectF;

/**
 * This class generate result RectF from internal model. The model chage when someone change drawing parameters. When model is changed
 * request rebuild by calling getResult.
 */
public class RectScaler {
    /**
     * The center holds both the on-screen position and the current scale factor.
     */
    Point center;
    float totalWidth;
    float totalHeight;
    RectF result;
    float rotation;

    public RectScaler(float centerX, float centerY, float totalWidth, float totalHeight
            , RectF toReturn) {
        center = new Point(centerX, centerY);
        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;
        // The same RectF is mutated by every getResult call, so anyone holding it sees later
        // changes.
        result = toReturn;

        if (toReturn == null)
            result = new RectF();
        getResult();
    }

    public float getCenterX() {
        return center.x;
    }

    public float getCenterY() {
        return center.y;
    }

    /**
     * @param scale which we want to use as draw scale
     * @param focusX x point of canvas in which we are going to set scale
     * @param focusY y point of canvas in which we are going to set scale
     */
    public void setScale(float scale, float focusX, float focusY) {
        center.setScale(scale, focusX, focusY);
    }

    public void moveBy(float dx, float dy) {
        center.moveBy(dx, dy);
    }

    public void setCenter(float centerX, float centerY) {
        center.x = centerX;
        center.y = centerY;
    }

    /**
     * This rebuilds the rect around the center. For example, center (100,50) with size 200x100 at
     * scale 2 gives left -100, right 300, top -50, bottom 150.
     */
    public RectF getResult() {
        result.left = center.x - totalWidth / 2f * center.scale;
        result.right = center.x + totalWidth / 2f * center.scale;
        result.top = center.y - totalHeight / 2f * center.scale;
        result.bottom = center.y + totalHeight / 2f * center.scale;
        return result;
    }

    /**
     * This maps a screen point to unscaled tile coordinates whose origin is the tile's top-left
     * corner. With the example above, (300,150) becomes (200,100), the bottom-right corner.
     */
    public float[] processPoint(float x, float y) {
        // point from which was touched
        Point touchPoint = new Point(x, y);
        // current viewport position
        Point viewPort = new Point(center);
        // set origin as (0,0)
        touchPoint.moveBy(-viewPort.x, -viewPort.y);
        // The new point starts at scale 1, so this divides by the current scale. A scale of 0
        // yields infinite coordinates.
        touchPoint.scaleTo(1 / center.scale);
        // set proper origin point of tile
        touchPoint.moveBy(totalWidth / 2, totalHeight / 2);

        return new float[]{touchPoint.x, touchPoint.y};

    }

    class Point {
        float x, y;
        float scale = 1f;

        Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Point(Point c) {
            this.x = c.x;
            this.y = c.y;
            this.scale = c.scale;
        }

        public String toString() {
            return "x: " + String.valueOf(this.x) + " y: " + String.valueOf(this.y)
                    + " with scale: " + String.valueOf(scale);
        }

        /**
         * Coordinates are multiplied by the ratio of the new scale to the old one. For example,
         * going from 2 to 4 doubles x and y.
         */
        public void scaleTo(float scale) {
            this.x *= scale / this.scale;
            y *= scale / this.scale;
            this.scale = scale;
        }

        /**
         * Scaling is done about the focus point, so that point stays fixed on screen. The
         * translate, scale, translate order is required; otherwise scaling happens about (0,0).
         * Example: x 100 at scale 1, focus 0, scale 2 gives x 200.
         */
        public void setScale(float scale, float focusX, float focusY) {
            // put origin into the centerX of scale
            moveBy(-focusX, -focusY);
            // now minimize X and Y size
            scaleTo(1);
            // now scale to proper value
            scaleTo(scale);

            moveBy(focusX, focusY);

        }

        public void moveBy(float amountX, float amountY) {
            this.x += amountX;
            this.y += amountY;
        }

    }
}
