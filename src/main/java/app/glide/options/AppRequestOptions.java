/*
 * Narrows the return type of the inherited Glide RequestOptions builder methods to
 * AppRequestOptions, so a chain of calls keeps the app's own type from start to end. Every
 * override only forwards its arguments to the same superclass method and casts the result; this
 * class stores nothing of its own. Each cast holds as long as the inherited method returns this
 * object or a clone of it, since a clone made through Object.clone keeps the runtime class.
 */
package app.glide.options;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public AppRequestOptions disallowHardwareConfig() {
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public AppRequestOptions theme(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @Override
    public AppRequestOptions autoClone() {
        // Under Glide's autoClone, later builder calls on the locked instance act on a new clone,
        // so the returned object can differ from this one and callers must keep the return value.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        // Settings that were explicitly set on the argument are copied over this instance, so the
        // argument wins wherever both set the same value.
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float multiplier) {
        return (AppRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    @Override
    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    public AppRequestOptions override(int size) {
        // Uses one value for both width and height, so override(200) asks for a 200 by 200 pixel
        // target.
        return (AppRequestOptions) super.override(size);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    @Deprecated
    @SafeVarargs
    public final AppRequestOptions transforms(Transformation<Bitmap>... transformations) {
        // Java allows @SafeVarargs only on final, static or private methods, which is why this and
        // the varargs transform below are final.
        return (AppRequestOptions) super.transforms(transformations);
    }

    @Override
    public <Y> AppRequestOptions optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        // The optional variants apply the transformation where the resource class matches and
        // leave other types untransformed instead of making the load fail.
        return (AppRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public AppRequestOptions error(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions fallback(Drawable drawable) {
        // Glide shows the fallback when the model to load is null, whereas error covers loads that
        // fail.
        return (AppRequestOptions) super.fallback(drawable);
    }

    @Override
    public AppRequestOptions lock() {
        // Once locked, Glide throws on further changes to this instance unless autoClone is also
        // enabled.
        return (AppRequestOptions) super.lock();
    }

    @Override
    public AppRequestOptions encodeQuality(int quality) {
        // Quality for bitmap encoding, on the 0 to 100 scale of Bitmap.compress; it matters for
        // the lossy formats chosen with encodeFormat.
        return (AppRequestOptions) super.encodeQuality(quality);
    }

    @Override
    public AppRequestOptions format(DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    @Override
    public AppRequestOptions fallback(int resourceId) {
        return (AppRequestOptions) super.fallback(resourceId);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions frame(long frameTimeMicros) {
        // The time is in microseconds and selects which frame is taken from a video source.
        return (AppRequestOptions) super.frame(frameTimeMicros);
    }

    @Override
    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    @SafeVarargs
    public final AppRequestOptions transform(Transformation<Bitmap>... transformations) {
        return (AppRequestOptions) super.transform(transformations);
    }

    @Override
    public AppRequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return (AppRequestOptions) super.encodeFormat(format);
    }

    @Override
    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    public AppRequestOptions error(Drawable drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    @Override
    public AppRequestOptions timeout(int timeoutMs) {
        // Milliseconds here, unlike the microseconds taken by frame.
        return (AppRequestOptions) super.timeout(timeoutMs);
    }

    @Override
    public AppRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public AppRequestOptions placeholder(Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    @Override
    public <Y> AppRequestOptions transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (AppRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    public AppRequestOptions dontTransform() {
        // Clears all transformations set so far, including those added by centerCrop, fitCenter or
        // circleCrop.
        return (AppRequestOptions) super.dontTransform();
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        // The type parameter Y ties the value to the Option's declared type at compile time.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }
}
