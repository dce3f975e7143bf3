/*
 * A ViewPager that claims every touch for itself. Intercepting always returns true, so its child
 * pages never receive touch events. On down and move events it asks its parent not to intercept,
 * so scrolling ancestors cannot take the gesture. The paging itself is left to ViewPager.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager{
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //事件拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    //做触摸响应
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentPoint.x=event.getX();
        currentPoint.y=event.getY();
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            downPoint.x=event.getX();
            downPoint.y=event.getY();
            // Requested again on every ACTION_MOVE, and not only on ACTION_DOWN, because the
            // framework resets the disallow flag when a new gesture starts.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if(event.getAction()==MotionEvent.ACTION_MOVE){
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);

    }
}
