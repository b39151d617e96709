/*
 * Holds the four corners of a crop as fractions of the image, with x and y in [0,1] when set
 * through setPoint, and converts them to and from scaled image pixels and view coordinates. Pixel
 * values come from multiplying by the integer scales, and view values then pass through the
 * forward Matrix; view input is undone with the cached inverse. Corners load from comma-separated
 * strings, either as corners in top-left, bottom-left, bottom-right, top-right order or as a rect
 * of left, top, width, height, and they serialize back in those same orders. Static line tests
 * compare a corner against an edge to find crossed quads, which orderCorners repairs by swapping
 * corners.
 */
package com.dranotia.imaging.mobile.crop;

import android.graphics.Matrix;
import android.util.Log;

import com.dranotia.imaging.mobile.activities.CropType;
import com.dranotia.imaging.mobile.activities.FPoint;
import com.dranotia.imaging.mrc.Crop;

public class CropCorners {
    private static final String TAG = "CropCorners";

    private boolean cornersSet; //False until the corners are loaded with setCornersFromString() or setRectFromString()
    /**
     * Integer multipliers from fractions to image pixels. Both start at 1, so until setScale runs,
     * IMAGE space and unit space coincide.
     */
    private int scaleX;
    private int scaleY;
    private FPoint topLeft;
    private FPoint topRight;
    private FPoint bottomLeft;
    private FPoint bottomRight;
    /**
     * Maps scaled image pixels to view coordinates. inverseMatrix holds its inverse, computed once
     * in setTransform.
     */
    private Matrix forwardMatrix;
    private Matrix inverseMatrix;
    /**
     * Only setCornersFromString assigns this, so it stays null on a fresh instance and after a
     * rect load.
     */
    private CropType mode;
    /**
     * Constructor: Initializes the members and sets cornersSet to false
     */

    public CropCorners() {
        cornersSet = false;

        // Starting from the identity matrix keeps imageToView and VIEW input usable before any
        // setTransform call.
        setTransform(new Matrix());
        scaleX = 1;
        scaleY = 1;
        topLeft = new FPoint(0, 0);
        topRight = new FPoint(0, 0);
        bottomLeft = new FPoint(0, 0);
        bottomRight = new FPoint(0, 0);
    }

    /**
     * Limits a value to [0,1]: 1.3 gives 1 and -0.2 gives 0. NaN fails both comparisons and is
     * returned unchanged.
     */
    private float clamp(float value) {

        float result = value;

        if (result < 0.0f) {
            result = 0.0f;
        } else if (result > 1.0f) {
            result = 1.0f;
        }

        return result;
    }

    /**
     * Scales a unit point to pixels, then applies forwardMatrix. For example, (0.5, 0.2) with both
     * scales 1000 and an identity matrix gives (500, 200).
     */
    private FPoint imageToView(FPoint point) {

        float result[] = {0, 0};

        result[0] = point.x * scaleX;
        result[1] = point.y * scaleY;
        forwardMatrix.mapPoints(result);

        return new FPoint(result[0], result[1]);
    }

    /**
     * Converts value from the given space into fractions, writes them into the existing corner
     * object and then clamps both coordinates to [0,1]. VIEW reverses imageToView: with scales of
     * 1000 and a forward matrix that halves, view (250, 100) maps back to (500, 200) and then to
     * (0.5, 0.2).
     */
    private void setPoint(CropSpace space, FPoint point, FPoint value) {
        switch (space) {
            case UNIT:
                point.x = value.x;
                point.y = value.y;
                break;
            case IMAGE:
                point.x = value.x / scaleX;
                point.y = value.y / scaleY;
                break;
            case VIEW:
                float[] pointArray = {value.x, value.y};
                inverseMatrix.mapPoints(pointArray);
                point.x = pointArray[0] / scaleX;
                point.y = pointArray[1] / scaleY;

                break;
            default:
                break;
        }

        point.x = clamp(point.x);
        point.y = clamp(point.y);
    }

    /**
     * True when C lies within the x span of A and B and its y is less than the line's y at C.x.
     * For A(0,0), B(1,0.2), C(0.5,0.05) the line gives 0.1, so the result is true. The span test
     * needs A.x <= B.x. The result is false when C is outside the span or when A and B share an x.
     */
    public static boolean isBelowLine(FPoint A, FPoint B, FPoint C) {
        float y;
        boolean result = false;

        if ((C.x >= A.x) && (C.x <= B.x)) {
            if ((B.x - A.x) != 0) {
                y = (((B.y - A.y) / (B.x - A.x)) * (C.x - A.x)) + A.y;
            } else {
                return result;
            }

            result = C.y < y;
        }

        return result;
    }

    /**
     * Packs the points in p1, p3, p2, p4 order for Crop.isQuadConvex. So isQuadValid's (topLeft,
     * bottomRight, bottomLeft, topRight) reaches it as top-left, bottom-left, bottom-right,
     * top-right.
     */
    public static boolean isValidQuad(FPoint p1, FPoint p2, FPoint p3, FPoint p4) {

        Crop crop = new Crop();
        float[] floatCorners = {p1.x, p1.y, p3.x, p3.y, p2.x, p2.y, p4.x, p4.y};
        boolean result = crop.isQuadConvex(floatCorners);

        return result;
    }

    /**
     * Solves the A to B line for x at C.y and returns whether C.x is smaller, but only when C.y is
     * within [A.y, B.y], which needs A.y <= B.y. When A and B share an x it returns false.
     */
    public static boolean isLeftOfLine(FPoint A, FPoint B, FPoint C) {
        float x;
        boolean result = false;

        if ((C.y >= A.y) && (C.y <= B.y)) {
            if ((B.x - A.x) != 0) {
                x = (1 / (((B.y - A.y) / (B.x - A.x)))) * (C.y - A.y) + A.x;
            } else {
                return result;
            }
            result = C.x < x;
        }

        return result;
    }

    /**
     * Mirror of isLeftOfLine: the same span rule on y and the same line solved at C.y, but true
     * when C.x is larger. It is false when A and B share an x.
     */
    public static boolean isRightOfLine(FPoint A, FPoint B, FPoint C) {
        float x;
        boolean result = false;

        if ((C.y >= A.y) && (C.y <= B.y)) {
            if ((A.x - B.x) != 0) {
                x = (1 / (((A.y - B.y) / (A.x - B.x)))) * (C.y - A.y) + A.x;
            } else {
                return result;
            }
            result = C.x > x;
        }

        return result;
    }

    /**
     * Instance counterpart of isBelowLine with the comparison reversed: true when C.y exceeds the
     * line's y at C.x.
     */
    public boolean isAboveLine(FPoint A, FPoint B, FPoint C) {
        boolean result = false;
        float y;

        if ((C.x >= A.x) && (C.x <= B.x)) {
            if ((B.x - A.x) != 0) {
                y = (((B.y - A.y) / (B.x - A.x)) * (C.x - A.x)) + A.y;
            } else {
                return result;
            }
            result = C.y > y;
        }

        return result;
    }

    /**
     * Sets the scaling used by all transforms, defaulting to 1
     */
    public void setScale(int scaleX, int scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Keeps a reference to the caller's matrix and inverts it once, so later edits to that matrix
     * change the forward mapping but not the cached inverse. If the matrix cannot be inverted,
     * Matrix.invert leaves the new inverseMatrix as the identity.
     */
    public void setTransform(Matrix matrix) {
        forwardMatrix = matrix;
        inverseMatrix = new Matrix();
        matrix.invert(inverseMatrix);
    }

    public void setTopLeft(CropSpace space, FPoint point) {
        setPoint(space, topLeft, point);
    }

    /**
     * @return cornersSet; which will be false until setCornersFromString()
     * or setRectFromString() is called
     */
    public boolean hasCorners() {
        return cornersSet;
    }

    /**
     * Expects exactly four points in top-left, bottom-left, bottom-right, top-right order and
     * copies them without clamping. mode becomes PERSPECTIVE even when the count is wrong; in that
     * case the corners and cornersSet keep their old values and false is returned.
     */
    public boolean setCornersFromString(String s) {
        boolean isValid = true;
        mode = CropType.PERSPECTIVE;

        FPoint[] array = FPoint.fromString(s);
        if (4 == array.length) {
            topLeft.x = array[0].x;
            topLeft.y = array[0].y;

            bottomLeft.x = array[1].x;
            bottomLeft.y = array[1].y;

            bottomRight.x = array[2].x;
            bottomRight.y = array[2].y;

            topRight.x = array[3].x;
            topRight.y = array[3].y;

            cornersSet = true;
        } else {
            isValid = false;
        }
        return isValid;
    }

    public CropType getMode() { return mode; }

    public void setBottomLeft(CropSpace space, FPoint point) {
        setPoint(space, bottomLeft, point);
    }

    /**
     * Reads two points as (left, top) and (width, height) and builds an axis-aligned quad. For
     * example, 0.1,0.2 and 0.5,0.6 give corners spanning x 0.1 to 0.6 and y 0.2 to 0.8. It
     * replaces the corner objects rather than writing into them, and it leaves mode unchanged.
     */
    public boolean setRectFromString(String s) {
        FPoint[] array = FPoint.fromString(s);
        if (2 == array.length) {
            float left = array[0].x;
            float top = array[0].y;
            float width = array[1].x;
            float height = array[1].y;

            topLeft = new FPoint(left, top);
            topRight = new FPoint(left + width, top);
            bottomLeft = new FPoint(left, top + height);
            bottomRight = new FPoint(left + width, top + height);
            cornersSet = true;
        }
        return 2 == array.length;
    }

    /**
     * Getters return copies, so a caller can move a corner only through a setter.
     */
    public FPoint getTopLeft() {
        return new FPoint(topLeft.x, topLeft.y);
    }

    public void setBottomRight(CropSpace space, FPoint point) {
        setPoint(space, bottomRight, point);
    }

    public FPoint getBottomLeft() {
        return new FPoint(bottomLeft.x, bottomLeft.y);
    }

    public void setTopRight(CropSpace space, FPoint point) {
        setPoint(space, topRight, point);
    }

    public FPoint getBottomRight() {
        return new FPoint(bottomRight.x, bottomRight.y);
    }

    public FPoint getTopRight() {
        return new FPoint(topRight.x, topRight.y);
    }

    /**
     * Pixel getters round the scaled fraction and skip the view matrix. For example, 0.5 with
     * scaleX 1001 gives 500.5, which Math.round turns into 501.
     */
    public FPoint getTopLeftPixels() {
        return new FPoint(Math.round(topLeft.x * scaleX), Math.round(topLeft.y * scaleY));
    }

    public FPoint getBottomLeftPixels() {
        return new FPoint(Math.round(bottomLeft.x * scaleX), Math.round(bottomLeft.y * scaleY));
    }

    public FPoint getBottomRightPixels() {
        return new FPoint(Math.round(bottomRight.x * scaleX), Math.round(bottomRight.y * scaleY));
    }

    public FPoint getTopRightPixels() {
        return new FPoint(Math.round(topRight.x * scaleX), Math.round(topRight.y * scaleY));
    }

    /**
     * View getters apply the scale and then the current forward matrix.
     */
    public FPoint getTopLeftView() {
        return imageToView(topLeft);
    }

    public FPoint getBottomLeftView() {
        return imageToView(bottomLeft);
    }

    public FPoint getBottomRightView() {
        return imageToView(bottomRight);
    }

    public FPoint getTopRightView() {
        return imageToView(topRight);
    }

    /**
     * Resets the corners to cover the whole unit square.
     */

    public void reset() {

        // cornersSet is left as it is, so before any load toCornersString still returns its
        // default string.
        topLeft.x = 0;
        topLeft.y = 0;
        bottomLeft.x = 0;
        bottomLeft.y = 1;
        bottomRight.x = 1;
        bottomRight.y = 1;
        topRight.x = 1;
        topRight.y = 0;

    }


    /**
     * Replaces the quad with its bounding box. For example, TL(0.1,0.2), TR(0.9,0.1), BL(0.2,0.8),
     * BR(0.8,0.9) becomes x 0.1 to 0.9 and y 0.1 to 0.9. This gives toRectString, which reads
     * width and height from single edges, an exact box.
     */
    public void makeAxisAligned() {
        final float leftX = Math.min(Math.min(topLeft.x, topRight.x), Math.min(bottomLeft.x, bottomRight.x));
        final float topY = Math.min(Math.min(topLeft.y, topRight.y), Math.min(bottomLeft.y, bottomRight.y));
        final float rightX = Math.max(Math.max(topLeft.x, topRight.x), Math.max(bottomLeft.x, bottomRight.x));
        final float bottomY = Math.max(Math.max(topLeft.y, topRight.y), Math.max(bottomLeft.y, bottomRight.y));

        topLeft.x = leftX;
        topLeft.y = topY;
        bottomLeft.x = leftX;
        bottomLeft.y = bottomY;
        bottomRight.x = rightX;
        bottomRight.y = bottomY;
        topRight.x = rightX;
        topRight.y = topY;
    }

    /**
     * Writes top-left, bottom-left, bottom-right, top-right, the order setCornersFromString reads.
     * Before any load it returns the full unit square in that order.
     */
    public String toCornersString() {
        String out;

        if (!cornersSet) {
            out = "0.0,0.0,0.0,1.0,1.0,1.0,1.0,0.0";
        } else {
            out = topLeft.x + "," + topLeft.y +
                    "," + bottomLeft.x + "," + bottomLeft.y +
                    "," + bottomRight.x + "," + bottomRight.y +
                    "," + topRight.x + "," + topRight.y;
        }

        return out;
    }

    /**
     * Width is topRight.x minus topLeft.x and height is bottomLeft.y minus topLeft.y, so the
     * result matches the quad only when it is axis-aligned. Corners that were never loaded give
     * the full unit rect.
     */
    public String toRectString() {
        String out;

        if (!cornersSet) {
            out = "0.0,0.0,1.0,1.0";
        } else {
            out = topLeft.x + "," + topLeft.y +
                    "," + (topRight.x - topLeft.x) + "," + (bottomLeft.y - topLeft.y);
        }

        return out;
    }

    /**
     * For each edge in turn (top, left, bottom, right) it tests the two corners that are not on
     * that edge, and any hit marks the quad as crossed. A test only fires when the corner falls
     * within that edge's span.
     */
    public boolean isSelfIntersecting() {
        boolean result = false;

        if (isBelowLine(topLeft, topRight, bottomLeft) || isBelowLine(topLeft, topRight, bottomRight)) {
            result = true;
        } else if (isLeftOfLine(topLeft, bottomLeft, topRight) || isLeftOfLine(topLeft, bottomLeft, bottomRight)) {
            result = true;
        } else if (isAboveLine(bottomLeft, bottomRight, topLeft) || isAboveLine(bottomLeft, bottomRight, topRight)) {
            result = true;
        } else if (isRightOfLine(topRight, bottomRight, topLeft) || isRightOfLine(topRight, bottomRight, bottomLeft)) {
            result = true;
        }

        return result;
    }

    public boolean isQuadValid(){
        boolean result = isValidQuad(topLeft, bottomRight, bottomLeft, topRight);
        return result;
    }

    /**
     * Runs the same eight edge tests as isSelfIntersecting and swaps the offending pair of corner
     * references after each hit. Each test sees the corners as already swapped by the earlier
     * steps, so changing the order of the steps changes the outcome.
     */
    public void orderCorners() {

        Log.d(TAG, "flipPoints");

        FPoint temp;

        if (isBelowLine(topLeft, topRight, bottomLeft)) {

            temp = topLeft;
            topLeft = bottomLeft;
            bottomLeft = temp;

        }//end if

        if (isBelowLine(topLeft, topRight, bottomRight)) {

            temp = topRight;
            topRight = bottomRight;
            bottomRight = temp;

        }//end if

        if (isLeftOfLine(topLeft, bottomLeft, topRight)) {

            temp = topRight;
            topRight = topLeft;
            topLeft = temp;

        }//end if

        if (isLeftOfLine(topLeft, bottomLeft, bottomRight)) {

            temp = bottomRight;
            bottomRight = bottomLeft;
            bottomLeft = temp;

        }//end if

        if (isAboveLine(bottomLeft, bottomRight, topLeft)) {

            temp = topLeft;
            topLeft = bottomLeft;
            bottomLeft = temp;

        }//end if

        if (isAboveLine(bottomLeft, bottomRight, topRight)) {

            temp = topRight;
            topRight = bottomRight;
            bottomRight = temp;

        }//end if

        if (isRightOfLine(topRight, bottomRight, topLeft)) {

            temp = topLeft;
            topLeft = topRight;
            topRight = temp;

        }//end if

        if (isRightOfLine(topRight, bottomRight, bottomLeft)) {

            temp = bottomLeft;
            bottomLeft = bottomRight;
            bottomRight = temp;

        }//end if
    }

    /**
     * Applies setPoint's [0,1] clamp to all eight coordinates. The string loaders store values
     * unclamped, so this is what bounds them.
     */
    public void clampCorners() {

        topLeft.x = clamp(topLeft.x);
        topLeft.y = clamp(topLeft.y);

        bottomLeft.x = clamp(bottomLeft.x);
        bottomLeft.y = clamp(bottomLeft.y);

        bottomRight.x = clamp(bottomRight.x);
        bottomRight.y = clamp(bottomRight.y);

        topRight.x = clamp(topRight.x);
        topRight.y = clamp(topRight.y);
    }

}//end CropCorners
