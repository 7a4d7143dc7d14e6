// Stand-in for the BadgeDrawable library (not served by Maven Central): a small working replacement with only the members this app calls.
// A Drawable drawing a rounded pill in the badge colour with the text in white; toSpannable() puts it in text.
package cn.nekocode.badge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class BadgeDrawable extends Drawable {

    public static class Builder {
        private String text1 = "";
        private int textSize = 24;
        private int badgeColor = 0xFFF44336;
        private int cornerRadius;
        private int paddingLeft, paddingTop, paddingRight, paddingBottom;
        private Typeface typeface;

        /** Kept for the callers; every badge here is drawn the same way. */
        public Builder type(int type) {
            return this;
        }

        public Builder text1(String text1) {
            this.text1 = text1 == null ? "" : text1;
            return this;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder badgeColor(int badgeColor) {
            this.badgeColor = badgeColor;
            return this;
        }

        public Builder cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /** Left, top, right, bottom padding in px; the fifth value (a gap between two texts) is not used with one text. */
        public Builder padding(int left, int top, int right, int bottom, int center) {
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }

        public Builder typeFace(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }

    private final String text;
    private final int badgeColor;
    private final int cornerRadius;
    private final int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width, height;

    private BadgeDrawable(Builder b) {
        text = b.text1;
        badgeColor = b.badgeColor;
        cornerRadius = b.cornerRadius;
        paddingLeft = b.paddingLeft;
        paddingTop = b.paddingTop;
        paddingRight = b.paddingRight;
        paddingBottom = b.paddingBottom;
        backgroundPaint.setColor(badgeColor);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(b.textSize);
        if (b.typeface != null) textPaint.setTypeface(b.typeface);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        width = (int) Math.ceil(textPaint.measureText(text)) + paddingLeft + paddingRight;
        height = (int) Math.ceil(fm.descent - fm.ascent) + paddingTop + paddingBottom;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRoundRect(new RectF(bounds), cornerRadius, cornerRadius, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(text);
        float x = bounds.left + (bounds.width() - textWidth) / 2f;
        float y = bounds.top + (bounds.height() - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** The badge text carrying an ImageSpan of this drawable, so a TextView shows the pill and getText() still reads the text. */
    public SpannableString toSpannable() {
        setBounds(0, 0, width, height);
        SpannableString spannable = new SpannableString(text.isEmpty() ? " " : text);
        spannable.setSpan(new ImageSpan(this, ImageSpan.ALIGN_BOTTOM), 0, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
