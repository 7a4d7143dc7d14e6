/*
 * Animates a network of moving dots. On its first draw the view scatters thirty dots across its
 * size. Each later onDraw paints them, links close pairs with lines, moves each dot one step and
 * calls invalidate to request the next frame. The dot list and the init flag persist between
 * frames; the Paint is rebuilt every frame, and its color carries over from one line to the next.
 * Dots bounce off the view edges by flipping the sign of their velocity.
 */
package ir.garlania.aygh.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class DotDrawable extends View {
    private final int DOT_COLOR = 0xffaa66cd;
    private final int LINE_COLOR1 = 0xff616161;
    private final int LINE_COLOR2 = 0xff9e9e9e;

    private Paint paint;
    private static final int STAR = 30;
    private static final int FPS = 15;

    /**
     * Cleared after the first generateStar, so dots are created once and afterwards only moved.
     */
    private boolean init = true;
    private final ArrayList<Star> stars = new ArrayList<>();

    public DotDrawable(Context context) {
        super(context);
    }

    public DotDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DotDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initPoly() {
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        initPoly();

        if (init) {
            generateStar();
            init = false;
        }

        drawDots(canvas);
        update();
        invalidate();
    }

    /**
     * Positions fall in 1..width and 1..height, speeds in 25..74 and radii in 5..8; nextInt needs
     * a positive bound, so this relies on the view having a nonzero size when it is first drawn.
     */
    private void generateStar() {
        Random random = new Random();
        for (int i = 0; i < STAR; i++) {
            stars.add(new Star(random.nextInt(getWidth())+1,
                    random.nextInt(getHeight())+1,
                    random.nextInt(50)+25, random.nextInt(50)+25,
                    random.nextInt(4)+5));
        }
    }

    private void drawDots(Canvas canvas) {
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(DOT_COLOR);
        paint.setAntiAlias(true);
        for (Star star : stars) {
            canvas.drawCircle(star.getCx(), star.getCy(), star.getRadius(), paint);
        }
        paint.reset();
        paint.setColor(DOT_COLOR);
        paint.setAntiAlias(true);

        for (int i = 0; i < stars.size(); i++) {
            Star start = stars.get(i);
            for (int j = 0; j < stars.size(); j++) {
                Star star = stars.get(j);
                // Color depends on both endpoints: radius 6 on either end wins, then radius 5;
                // when both ends have radius 7 or 8, the paint keeps whatever color the previous
                // pair left, starting from DOT_COLOR.
                if (start.getRadius() == 6 || star.getRadius() == 6) {
                    paint.setColor(LINE_COLOR1);
                } else if (start.getRadius() == 5 || star.getRadius() == 5) {
                    paint.setColor(LINE_COLOR2);
                }

                // Links only pairs closer than a quarter of the view width, e.g. under 270 px on a
                // view 1080 px wide.
                if (distance(start.getCx(), star.getCx(), start.getCy(), star.getCy()) < getWidth() / 4) {
                    canvas.drawLine(start.getCx(), start.getCy(), star.getCx(), star.getCy(), paint);
                }
            }
        }
    }

    private void update() {
        for (Star star : stars) {
            // Integer division turns speed into whole pixels per frame, e.g. 40 / 15 = 2, so
            // speeds 25..74 move a dot 1 to 4 px.
            star.setCx(star.getCx() + star.getVx() / FPS);
            star.setCy(star.getCy() + star.getVy() / FPS);
            // A dot that has crossed an edge reverses on that axis without being clamped, so the
            // following steps carry it back inside.
            if (star.getCx() < 0 || star.getCx() > getWidth()) {
                star.setVx(star.getVx() * -1);
            }
            if (star.getCy() < 0 || star.getCy() > getHeight()) {
                star.setVy(star.getVy() * -1);
            }
        }
    }

    private int distance(int x1, int x2, int y1, int y2) {
        int x = x2 - x1;
        int y = y2 - y1;
        // Truncated toward zero, e.g. offsets 3 and 4 give 5, and offsets 1 and 1 give 1.
        return (int) Math.sqrt(x * x + y * y);
    }

    private class Star {
        int cx, cy, vx, vy, radius;

        public Star(int cx, int cy, int vx, int vy, int radius) {
            this.cx = cx;
            this.cy = cy;
            this.vx = vx;
            this.vy = vy;
            this.radius = radius;
        }

        public int getCx() {
            return cx;
        }

        public int getCy() {
            return cy;
        }

        public int getRadius() {
            return radius;
        }

        public int getVx() {
            return vx;
        }

        public int getVy() {
            return vy;
        }

        public void setCx(int cx) {
            this.cx = cx;
        }

        public void setCy(int cy) {
            this.cy = cy;
        }

        public void setVx(int vx) {
            this.vx = vx;
        }

        public void setVy(int vy) {
            this.vy = vy;
        }
    }
}
