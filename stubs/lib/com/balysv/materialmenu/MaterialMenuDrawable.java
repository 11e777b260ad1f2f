// Stand-in for com.balysv:material-menu (not served by any registry): a menu (three bars) or back
// arrow icon in the given colour, drawn without animation; RTL mirrors it.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum Stroke { THIN }

    /**
     * Only BURGER and ARROW exist here, while the library's IconState also has X and CHECK.
     */
    public enum IconState { BURGER, ARROW }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private boolean rtl;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (24 * density);
        paint.setColor(color);
        // The stroke argument is ignored and the width is always 2 dp, while the library sets the
        // stroke width from it.
        paint.setStrokeWidth(2 * density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void setRTLEnabled(boolean rtl) {
        this.rtl = rtl;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float w = getBounds().width(), h = getBounds().height(), m = h / 2;
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        if (rtl)
            canvas.scale(-1, 1, w / 2, m);
        if (iconState == IconState.ARROW) {
            canvas.drawLine(w * 0.2f, m, w * 0.8f, m, paint);
            canvas.drawLine(w * 0.2f, m, w * 0.45f, h * 0.25f, paint);
            canvas.drawLine(w * 0.2f, m, w * 0.45f, h * 0.75f, paint);
        } else {
            for (float y : new float[]{h * 0.3f, m, h * 0.7f})
                canvas.drawLine(w * 0.2f, y, w * 0.8f, y, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
