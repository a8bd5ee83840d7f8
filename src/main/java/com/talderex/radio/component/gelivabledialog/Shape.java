/*
 * Each subclass keeps the geometry given to its constructor and draws it with whatever paint
 * OverlayView passes in. That paint is the CLEAR one, so drawing the shape erases it. The geometry
 * is fixed, so to move or resize the hole, build a new Shape and pass it to setShape.
 */
package com.talderex.radio.component.gelivabledialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The hole an OverlayView cuts into its overlay, in the overlay's coordinates.
 */
public abstract class Shape {

    /**
     * Package-private, so only code in this package can draw a shape.
     */
    abstract void draw(Canvas canvas, Paint paint);

    public static class Rect extends Shape {
        private final RectF rect;

        public Rect(float left, float top, float right, float bottom) {
            rect = new RectF(left, top, right, bottom);
        }

        @Override
        void draw(Canvas canvas, Paint paint) {
            canvas.drawRect(rect, paint);
        }
    }

    public static class Oval extends Shape {
        private final RectF rect;

        public Oval(float left, float top, float right, float bottom) {
            rect = new RectF(left, top, right, bottom);
        }

        @Override
        void draw(Canvas canvas, Paint paint) {
            canvas.drawOval(rect, paint);
        }
    }

    public static class Round extends Shape {
        private final float cx;
        private final float cy;
        private final float radius;

        /**
         * Centre and radius are in the overlay's coordinates; Round(100, 100, 40) clears a circle
         * spanning 60 to 140 on each axis.
         */
        public Round(float cx, float cy, float radius) {
            this.cx = cx;
            this.cy = cy;
            this.radius = radius;
        }

        @Override
        void draw(Canvas canvas, Paint paint) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
