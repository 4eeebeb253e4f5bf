/*
 * Gathers small view and text helpers in a companion object. Each helper is written once as an
 * extension and once as a plain wrapper that Java reaches under its JvmName. Together they set a
 * layout manager, inflate rows, paint round backgrounds, take initials, render HTML, add a
 * clickable span, and format times.
 */
package com.lansato

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * View and text helpers. Each is an extension (import it from Ext.Companion) and, where called so,
 * also a plain function taking the receiver first: Ext.x(receiver, ...).
 */
class Ext {
    companion object {

        interface LinkClickListener {
            fun onLinkClicked()
        }

        /** Gives the list a vertical LinearLayoutManager. */
        fun RecyclerView.llm(ctx: Context) {
            layoutManager = LinearLayoutManager(ctx)
        }

        /**
         * The extension and its wrapper compile to the same JVM signature, so the JvmName is what
         * lets both exist; the same holds for every Of wrapper below.
         */
        @JvmName("llmOf")
        fun llm(recyclerView: RecyclerView, ctx: Context) = recyclerView.llm(ctx)

        /** Inflates a row layout with this group as its parent. */
        fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean): View =
            LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

        /**
         * Passing the group as parent lets the row's layout params resolve against it even with
         * attachToRoot false, which is the value RecyclerView rows need.
         */
        @JvmName("inflateOf")
        fun inflate(parent: ViewGroup, layoutRes: Int, attachToRoot: Boolean): View =
            parent.inflate(layoutRes, attachToRoot)

        /** A round background of the given colour. */
        fun View.gdBackground(color: Int) {
            // A fresh GradientDrawable is built on every call, so views never share one drawable's
            // colour; on a view that is not square, OVAL draws an ellipse.
            background = GradientDrawable().apply {
                setShape(GradientDrawable.OVAL)
                setColor(color)
            }
        }

        @JvmName("gdBackgroundOf")
        fun gdBackground(view: View, color: Int) = view.gdBackground(color)

        /** The first letter, upper-cased; "" for an empty name. */
        fun String.firstLetter(): String = if (isEmpty()) "" else substring(0, 1).uppercase()

        /**
         * For "ann" both forms give "A"; uppercase() uses the root locale rather than the
         * device's.
         */
        @JvmName("firstLetterOf")
        fun firstLetter(name: String) = name.firstLetter()

        /** Shows the HTML source as styled text. */
        fun TextView.html(source: String) {
            // Legacy mode separates block elements with blank lines.
            text = HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        @JvmName("htmlOf")
        fun html(textView: TextView, source: String) = textView.html(source)

        /** Makes the text from start to end a link to url; a tap goes to the listener. */
        fun TextView.link(url: String, start: Int, end: Int, listener: LinkClickListener) {
            // The span is laid on a copy of the current text, so spans already there are kept and
            // the whole text is replaced in one step.
            val spannable = SpannableString(text)
            spannable.setSpan(object : URLSpan(url) {
                // This override replaces URLSpan's own opening of the url, so here the url is only
                // carried and never launched.
                override fun onClick(widget: View) {
                    listener.onLinkClicked()
                }
            }, start, minOf(end, spannable.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = spannable
            // Without LinkMovementMethod the span is drawn but taps on it are ignored.
            movementMethod = LinkMovementMethod.getInstance()
        }

        /** Drive's RFC 3339 time without its trailing zone letter. */
        fun String.removeZ(): String = replace("Z", "")

        /** A time in milliseconds as "yyyy-MM-dd HH:mm:ss", which sorts as text. */
        fun timestampFormat(millis: String): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis.toLong()))
    }
}
