package com.lansato

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import com.cyrevio.R

class CustomProgressDialog {

    lateinit var dialog: CustomDialog

    /**
     * Shows the dialog with indeterminate style progress bar and without any texts on center.
     *
     * The given [context] must be an [Activity].
     */
    fun show(context: Context): Dialog {
        return show(context, null, null)
    }

    /**
     * Shows the dialog with indeterminate style progress bar.
     *
     * The given [context] must be an [Activity].
     *
     * @param title    Text to show as title on the center card.
     * @param subTitle Text to show as sub title on the center card.
     */
    fun show(context: Context, title: CharSequence?, subTitle: CharSequence?): Dialog {
        // Throws ClassCastException when context is not an Activity; the cast is needed for its
        // layoutInflater.
        val activity = context as Activity
        val inflater = activity.layoutInflater

        // No parent is passed, so the root's layout attributes are not applied until the dialog
        // sets the view.
        val dialogView = inflater.inflate(R.layout.progress_dialog_view, null)

        // A null title or subtitle leaves the layout's own text in place.
        if (title != null) {
            val titleView = dialogView.findViewById<TextView>(R.id.cp_title)
            titleView.text = title
        }

        if (subTitle != null) {
            val subTitleView = dialogView.findViewById<TextView>(R.id.cp_sub_title)
            subTitleView.text = subTitle
        }

        val cardView = dialogView.findViewById<CardView>(R.id.cp_cardview)
        // ARGB: black at alpha 0x70, roughly 44% opaque.
        cardView.setCardBackgroundColor(Color.parseColor("#70000000"))

        val progressBar = dialogView.findViewById<ProgressBar>(R.id.cp_pbar)
        val drawable = progressBar.indeterminateDrawable
        setColorFilter(drawable, ResourcesCompat.getColor(activity.resources, R.color.colorPrimary, null))

        // The title turns white even when no title was passed.
        val titleView = dialogView.findViewById<TextView>(R.id.cp_title)
        titleView.setTextColor(Color.WHITE)

        // Each call replaces the stored dialog; an earlier one is not dismissed here.
        dialog = CustomDialog(context)

        dialog.setContentView(dialogView)
        // Back press cannot close it, so callers must dismiss the returned dialog.
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    private fun setColorFilter(indeterminateDrawable: Drawable, colorPrimary: Int) {
        // BlendModeColorFilter exists only from API 29; older versions use the PorterDuff
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            indeterminateDrawable.colorFilter = BlendModeColorFilter(colorPrimary, BlendMode.SRC_ATOP)
        } else {
            indeterminateDrawable.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP)
        }
    }

    class CustomDialog(context: Context) : Dialog(context, R.style.CustomDialogTheme) {

        init {
            val window = this.window
            val decorView = window?.decorView
            (decorView?.rootView)
                ?.setBackgroundResource(R.color.dialogBackground)
            // The insets listener exists from API 20; consuming system-window insets keeps them
            // from reaching the content.
            if (Build.VERSION.SDK_INT >= 20) {
                window?.decorView?.setOnApplyWindowInsetsListener { _, insets -> insets.consumeSystemWindowInsets() }
            }
        }
    }
}
