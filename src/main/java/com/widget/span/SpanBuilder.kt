package com.widget.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a TextView's text piece by piece: each style call applies to the piece appended last;
 * build sets the text, with link handling when a piece is clickable.
 */
class SpanBuilder private constructor(private val textView: TextView) {
    private val text = SpannableStringBuilder()
    private var start = 0
    private var hasLink = false

    fun append(piece: CharSequence): SpanBuilder {
        start = text.length
        text.append(piece)
        return this
    }

    fun setForegroundColor(color: Int): SpanBuilder {
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickableSpan(span: ClickableSpan): SpanBuilder {
        text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        hasLink = true
        return this
    }

    fun build() {
        textView.text = text
        if (hasLink) textView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        @JvmStatic
        fun from(textView: TextView): SpanBuilder = SpanBuilder(textView)
    }
}
