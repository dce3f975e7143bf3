/*
 * Makes the status bar area above a DrawerLayout show a chosen color, with a black overlay of a
 * given alpha on top. On KitKat and newer, applyDrawerStatusBar lets the window draw behind the
 * status bar. It puts a StatusBarView one status bar tall at the top of the drawer's content and
 * pushes the next child down by that height. It then turns off fitsSystemWindows on the drawer
 * parts and finally adds or tints a translucent bar on the activity's content view. Repeated calls
 * recolor the bars that are already there instead of stacking new ones.
 */
package com.master.booster.apptask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarHelper {
    /**
     * Looks up the platform's "status_bar_height" dimen by name and returns it in pixels for this
     * device's density.
     */
    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height",
                        "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private static void applyStatusBarColor(Activity activity, int alpha) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of the activity content is the layout itself, so a second child is
        // treated as the overlay from an earlier call and is only retinted.
        if (contentView.getChildCount() > 1) {
            contentView.getChildAt(1).setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        } else {
            contentView.addView(createTransparentBarView(activity, alpha));
        }
    }

    public static void applyDrawerStatusBar(Activity activity, DrawerLayout drawerLayout, int color, int alpha) {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions are left
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // From Lollipop the window paints the bar background itself, and that background is made
        // transparent so the inserted view shows through; KitKat uses the translucent-status flag
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Expects the DrawerLayout's first child to be a ViewGroup holding the main content;
        // inserting at index 0 puts the bar at the top.
        ViewGroup contentView = (ViewGroup) drawerLayout.getChildAt(0);
        if (contentView.getChildCount() > 0
                && contentView.getChildAt(0) instanceof StatusBarView) {
            contentView.getChildAt(0).setBackgroundColor(color);
        } else {
            contentView.addView(createStatusBarView(activity, color), 0);
        }
        // A LinearLayout already stacks the bar above the next child, but other layouts overlap
        // them. In that case the next child is padded down by the bar height plus the container's
        // top padding, e.g. a 72px bar and 8px padding give 80px.
        if (!(contentView instanceof LinearLayout)
                && contentView.getChildAt(1) != null) {
            contentView.getChildAt(1).setPadding(
                    contentView.getPaddingLeft(),
                    getStatusBarHeight(activity) + contentView.getPaddingTop(),
                    contentView.getPaddingRight(),
                    contentView.getPaddingBottom());
        }
        disableFitsSystemWindows(drawerLayout, contentView);
        applyStatusBarColor(activity, alpha);
    }

    private static void disableFitsSystemWindows(DrawerLayout drawerLayout, ViewGroup contentView) {
        // Expects the drawer panel to be the DrawerLayout's second child.
        ViewGroup drawer = (ViewGroup) drawerLayout.getChildAt(1);
        drawerLayout.setFitsSystemWindows(false);
        contentView.setFitsSystemWindows(false);
        // Keeps children from drawing into the padded area.
        contentView.setClipToPadding(true);
        drawer.setFitsSystemWindows(false);
    }

    /**
     * Builds a full-width bar one status bar tall, filled with the given color.
     */
    private static StatusBarView createStatusBarView(Activity activity, int color) {
        StatusBarView statusBarView = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * Builds the same bar filled with black at the given alpha (0 to 255), so it darkens whatever
     * lies beneath it.
     */
    private static StatusBarView createTransparentBarView(Activity activity, int alpha) {
        StatusBarView statusBarView = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        return statusBarView;
    }
}
