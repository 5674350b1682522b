/*
 * Checks that AppRequestOptions keeps its own type through a chain of Glide setters, so the result
 * assigns to an AppRequestOptions variable, and that each setter lands in the matching Glide field
 * or option key. It then checks the lock rules. A locked instance changes only through clone, and
 * autoClone makes setters on a locked instance return copies instead.
 */
package app.glide

import app.glide.options.AppRequestOptions
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.load.resource.bitmap.Downsampler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRequestOptionsTest {
    @Test
    fun chainKeepsItsTypeAndAppliesEachSetting() {
        val o: AppRequestOptions = AppRequestOptions().centerCrop().override(40, 30).placeholder(7).error(8)
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).priority(Priority.HIGH)
            .format(DecodeFormat.PREFER_RGB_565).timeout(500).lock()
        assertEquals(listOf(40, 30, 7, 8), listOf(o.overrideWidth, o.overrideHeight, o.placeholderId, o.errorId))
        assertEquals(DiskCacheStrategy.NONE, o.diskCacheStrategy)
        assertFalse(o.isMemoryCacheable)
        assertEquals(Priority.HIGH, o.priority)
        // Format and timeout are not fields but entries in the options map, read back through the
        // Downsampler.DECODE_FORMAT and HttpGlideUrlLoader.TIMEOUT keys.
        assertEquals(DecodeFormat.PREFER_RGB_565, o.options.get(Downsampler.DECODE_FORMAT))
        assertEquals(500, o.options.get(HttpGlideUrlLoader.TIMEOUT))
        // centerCrop in the chain is what marks a transformation as required.
        assertTrue(o.isTransformationRequired)

        val copy: AppRequestOptions = o.clone().fitCenter() // a locked one changes only through a copy
        assertNotSame(o, copy)
        assertEquals(40, copy.overrideWidth)
        // With autoClone, a setter on the locked instance hands back a new copy, so the original
        // keeps its unset override width of -1.
        val auto: AppRequestOptions = AppRequestOptions().autoClone().lock()
        assertNotSame(auto, auto.override(5))
        assertEquals(-1, auto.overrideWidth)
    }
}
