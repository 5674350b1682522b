/*
 * Checks under Robolectric how ShimmerTextView's type sets its paint's shader: type 1 gives a
 * LinearGradient only after the view has been measured and laid out, one draw shifts that gradient
 * 40 pixels along x, and type 2 leaves no LinearGradient on the paint.
 */
package com.drarano.text

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.view.View.MeasureSpec
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test fun shimmerGradientNeedsASizeAndType2ClearsIt() {
        val view = ShimmerTextView(context, null)
        view.setType(1)
        assertNull(view.getPaint().shader)
        // Exact 200 by 40 specs give the view a fixed size, which the earlier setType(1) lacked
        // when it left the shader null.
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 40)
        // The same call is repeated because the first one, made before layout, set nothing.
        view.setType(1)
        assertTrue(view.getPaint().shader is LinearGradient)
        view.draw(Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)))
        val moved = FloatArray(9).also { Matrix().apply { view.gradientShader.getLocalMatrix(this) }.getValues(it) }
        assertEquals(40f, moved[Matrix.MTRANS_X]) // the gradient moved by the offset of one draw
        view.setType(2)
        assertTrue(view.getPaint().shader !is LinearGradient)
    }
}
