/*
 * Rectangle drawable filled with one color, with corners rounded by 5 dp and, on request, a 2 dp
 * black stroke.
 */
package game.board;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Rounded rectangle background with an optional black border.
 */
class RoundedBackground extends GradientDrawable {
    RoundedBackground(Context context, int color, boolean makeBorder) {
        super.setShape(GradientDrawable.RECTANGLE);
        super.setColor(color);

        super.setCornerRadius(dpToPx(context, 5));
        if (makeBorder) {
            super.setStroke(dpToPx(context, 2), Color.BLACK);
        }
    }

    private static int dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // The float result is truncated, so 5 dp at a density of 1.5 gives 7.5 and then 7 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
