/*
 * Interpolates a Point along a quadratic Bezier curve for a ValueAnimator. The curve runs from the
 * start point to the end point, bent toward a control point fixed at construction.
 */
package com.quarilor.consumer_android.Custom;

import android.animation.TypeEvaluator;
import android.graphics.Point;

/**
 * 二阶贝塞尔曲线估值器（加入购物车的抛物线动画）
 */
public class BizierEvaluator2 implements TypeEvaluator<Point> {

    private final Point controllPoint;

    public BizierEvaluator2(Point controllPoint) {
        this.controllPoint = controllPoint;
    }

    @Override
    public Point evaluate(float t, Point startValue, Point endValue) {
        // With start (0,0), control (100,0), end (100,100) and t 0.5, x = 0 + 50 + 25 = 75 and y =
        // 0 + 0 + 25 = 25. The int casts truncate fractions.
        int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controllPoint.x + t * t * endValue.x);
        int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controllPoint.y + t * t * endValue.y);
        return new Point(x, y);
    }
}
