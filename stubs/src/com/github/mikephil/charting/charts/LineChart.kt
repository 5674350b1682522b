// Stand-in for MPAndroidChart's LineChart (not served; a chart is a renderer, not rebuilt): a plain View.
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
