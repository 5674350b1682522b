/*
 * Moves a position over time, either eased from a start to a target over a given duration
 * (startScroll) or as a fling whose distance and duration follow from its start speed and a
 * precomputed spline (fling). Both calls only record the start time, start, end and bounds; the
 * caller then polls computeScrollOffset and reads getCurrX and getCurrY, which change only there.
 * The mode field picks the curve computeScrollOffset uses, and finished turns true once the end is
 * reached or the duration has passed. A static initializer fills the shared spline table and the
 * viscous-fluid factor before any instance exists.
 */
package app.scroll;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {

    /**
     * 0 after startScroll and 1 after fling.
     */
    public int mode;
    public int startX;
    public int startY;
    public int currX;
    public int currY;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int finalX;
    public int finalY;
    public long startTime;
    public int duration;
    public float velocity;
    public float deceleration;
    /**
     * With duration 0 this is infinity, but computeScrollOffset then snaps to the end before using
     * it.
     */
    public float durationReciprocal;
    public float deltaX;
    public float deltaY;
    public Interpolator interpolator;
    public boolean finished;
    public boolean flywheel;
    /**
     * Display density times 160, the screen's dots per inch, which scales the deceleration read by
     * getCurrVelocity.
     */
    public final float physicalCoeff;

    /**
     * About 2.73 (ln 0.75 / ln 0.9); fling uses it in both the duration and distance exponents.
     */
    public static float inflexionRatio = (float) (Math.log(0.75D) / Math.log(0.9D));
    public static float splineMaxDistance = 800.0F;
    public static final float[] splinePositions = new float[101];
    public static float splineStartTension = 0.4F;
    /**
     * Evaluates to 0.6 because static fields initialize in textual order, after
     * splineStartTension.
     */
    public static float splineEndTension = 1.0F - splineStartTension;

    public static float viscousFluidScale = 8.0F;
    /**
     * Starts at 1 so the static initializer's call measures the raw curve; it is then replaced by
     * 1 / viscousFluid(1), making viscousFluid(1) exactly 1.
     */
    public static float viscousFluidNormalize = 1.0F;

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    // Viscous-fluid easing used by startScroll when no interpolator is set
    public static float viscousFluid(float input) {
        float x = viscousFluidScale * input;
        if (x < 1.0F) {
            x -= 1.0F - (float) Math.exp(-x);
        } else {
            x = (1.0F - (float) Math.exp(1.0F - x)) * 0.63212055F + 0.36787945F;
        }
        input = viscousFluidNormalize;
        return x * input;
    }

    public final int getStartY() {
        return this.startY;
    }

    public void fling(int stX, int stY, int velocX, int velocY,
                      int minX, int maxX, int minY, int maxY) {
        int velocityX = velocX;
        int velocityY = velocY;
        // Keep accumulating speed when flinging again in the same direction
        if ((this.flywheel) && (!this.finished)) {
            float oldVelocity = getCurrVelocity();
            // If the old fling covered no distance this division gives NaN, the sign test fails
            // and nothing is added.
            float dx = this.finalX - startX;
            float dy = this.finalY - startY;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float oldVelocityX = dx / distance * oldVelocity;
            float oldVelocityY = dy / distance * oldVelocity;
            // Zero counts as its own sign: old (300, 0) with new (500, 0) gives 800 on x, but any
            // sign change on either axis keeps the new velocity alone.
            if ((Math.signum(velocityX) == Math.signum(oldVelocityX)) && (Math.signum(velocityY) == Math.signum(oldVelocityY))) {
                velocityX = (int) (velocityX + oldVelocityX);
                velocityY = (int) (velocityY + oldVelocityY);
            }
        }
        this.mode = 1;
        this.finished = false;
        float speed = (float) Math.hypot(velocityX, velocityY);
        this.velocity = speed;
        // With speed 2000, 0.4 * 2000 / 800 = 1 and log is 0, so duration is 1000 ms and total
        // distance 800 pixels; both grow as powers of speed.
        double log = Math.log(splineStartTension * speed / splineMaxDistance);
        this.duration = ((int) (Math.exp(log / (inflexionRatio - 1.0D)) * 1000.0D));
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = stX;
        this.startY = stY;
        float coeffX;
        // Speed 0 makes log negative infinity, duration 0 and distance 0; using 1 avoids 0/0 and
        // the end stays at the start.
        if (speed == 0.0F) {
            coeffX = 1.0F;
        } else {
            coeffX = velocityX / speed;
        }
        float coeffY;
        if (this.velocity == 0.0F) {
            coeffY = 1.0F;
        } else {
            coeffY = velocityY / this.velocity;
        }
        float totalDistance = (int) (splineMaxDistance * Math.exp(inflexionRatio / (inflexionRatio - 1.0D) * log));
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // For example start 100, distance 800 along +x and maxX 500 give finalX 500.
        this.finalX = (this.startX + Math.round(coeffX * totalDistance));
        this.finalX = Math.min(this.finalX, this.maxX);
        this.finalX = Math.max(this.finalX, this.minX);
        this.finalY = (this.startY + Math.round(totalDistance * coeffY));
        this.finalY = Math.min(this.finalY, this.maxY);
        // The two parameters serve as temporaries to apply the lower bound this.minY to finalY.
        minY = this.finalY;
        maxY = this.minY;
        this.finalY = Math.max(minY, maxY);
    }

    public boolean computeScrollOffset() {
        // The call that reaches the end still returns true, so callers read the final position
        // once before getting false.
        if (this.finished) {
            return false;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
        if (timePassed < this.duration) {
            switch (this.mode) {
                case 0: {
                    float x = timePassed * this.durationReciprocal;
                    float fraction;
                    if (this.interpolator == null) {
                        fraction = viscousFluid(x);
                    } else {
                        fraction = this.interpolator.getInterpolation(x);
                    }
                    this.currX = this.startX + Math.round(this.deltaX * fraction);
                    this.currY = this.startY + Math.round(fraction * this.deltaY);
                    break;
                }
                case 1: {
                    // Interpolate between the two nearest entries of the spline table
                    float t = (float) timePassed / this.duration;
                    // Since timePassed < duration keeps t below 1, index is at most 99 and
                    // nextIndex at most 100, inside the table.
                    int index = (int) (t * 100.0F);
                    float tInf = index / 100.0F;
                    int nextIndex = index + 1;
                    float dInf = splinePositions[index];
                    // For t = 0.255: index 25, tInf 0.25, weight 0.005 / 0.01 = 0.5, halfway
                    // between entries 25 and 26.
                    float distanceCoef = dInf + (t - tInf) / (nextIndex / 100.0F - tInf) * (splinePositions[nextIndex] - dInf);
                    this.currX = (this.startX + Math.round((this.finalX - this.startX) * distanceCoef));
                    this.currX = Math.min(this.currX, this.maxX);
                    this.currX = Math.max(this.currX, this.minX);
                    this.currY = (this.startY + Math.round(distanceCoef * (this.finalY - this.startY)));
                    this.currY = Math.min(this.currY, this.maxY);
                    this.currY = Math.max(this.currY, this.minY);
                    // Clamping can pin both axes early; finished is set, yet this call still
                    // returns true.
                    if ((this.currX == this.finalX) && (this.currY == this.finalY)) {
                        this.finished = true;
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
        // Time is up: jumping exactly to the end keeps rounding in the curves from leaving the
        // position short.
        this.currX = this.finalX;
        this.currY = this.finalY;
        this.finished = true;
        return true;
    }

    public final float computeDeceleration(float friction) {
        return this.physicalCoeff * 386.0878F * friction;
    }

    /**
     * No bounds apply here: start 50 with dx -20 ends at 30.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = 0;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = (startX + dx);
        this.finalY = (startY + dy);
        this.deltaX = dx;
        this.deltaY = dy;
        this.durationReciprocal = (1.0F / this.duration);
    }

    public final int getCurrX() {
        return this.currX;
    }

    public final int getStartX() {
        return this.startX;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final int getFinalY() {
        return this.finalY;
    }

    public final void setFinished(boolean finished) {
        // Setting true makes the next computeScrollOffset return false and leaves the position
        // where it is.
        this.finished = finished;
    }

    public final int getFinalX() {
        return this.finalX;
    }

    public float getCurrVelocity() {
        // Falls linearly with elapsed milliseconds; fling's flywheel step reads it.
        return this.velocity - this.deceleration * timePassed() / 2000.0F;
    }

    public final int getCurrY() {
        return this.currY;
    }

    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
    }

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        // Starts finished so computeScrollOffset returns false until a motion is started.
        this.finished = true;
        this.interpolator = interpolator;
        this.physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0F;
        this.deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    static {
        viscousFluidNormalize = 1.0F / viscousFluid(1.0F);

        // Precompute the spline curve by bisection for 101 evenly spaced points
        int i = 0;
        // min carries over between points: alpha rises with i, so the previous x stays a valid
        // lower bound for the next search.
        float min = 0.0f;
        float x = 0.0f;
        while ( i <= 100) {
            float alpha = (float) i / (float) 100;
            float max = 1.0f;

            while (true) {
                x = min + (max - min) / 2.0f;
                float coef = 3.0f * x * (1.0f - x);
                float tx = (splineStartTension * (1.0f - x) + splineEndTension * x) * coef + x * x * x;

                // Bisection stops once the time curve is within 1e-5 of alpha, then the distance
                // curve at that x is stored.
                if (Math.abs(tx - alpha) < 1.0E-5) {
                    splinePositions[i] =  coef + x * x * x;
                    i++;
                    break;
                }
                if (tx > alpha) {
                    max = x;
                } else {
                    min = x;
                }
            }
        }
        // Forces the last entry to exactly 1, so the full distance is covered at index 100.
        splinePositions[100] = 1.0f;
    }
}
