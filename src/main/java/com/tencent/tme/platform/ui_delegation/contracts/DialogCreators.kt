/*
 * Turns a caller's block into a shown AlertDialog, handed back as an IDialog. create first
 * resolves an activity for the given context. It then runs the block on a DialogBuilder to set the
 * title, message, buttons and dismiss action, builds the AlertDialog and shows it at once. The
 * companion keeps one shared DialogCreators and the application context stored by init, which the
 * activity lookup tries first. createErrorDialog fills such a dialog from an ErrorDescriptor.
 */
package com.tencent.tme.platform.ui_delegation.contracts

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime

/**
 * Builds the app's dialogs. A dialog needs an activity: a context that is none is replaced by the
 * runtime's top activity.
 */
class DialogCreators {

    /**
     * What a dialog shows; each call sets one part.
     */
    class DialogBuilder internal constructor(private val builder: AlertDialog.Builder) {
        private var onDismiss: (() -> Unit)? = null

        fun title(text: CharSequence) {
            builder.setTitle(text)
        }

        fun message(text: CharSequence) {
            builder.setMessage(text)
        }

        fun positiveButton(text: CharSequence, action: (() -> Unit)? = null) {
            builder.setPositiveButton(text) { _, _ -> action?.invoke() }
        }

        fun negativeButton(text: CharSequence, action: (() -> Unit)? = null) {
            builder.setNegativeButton(text) { _, _ -> action?.invoke() }
        }

        /**
         * Stores the action instead of dismissing anything; build attaches it as the dismiss
         * listener, and a later call replaces an earlier one.
         */
        fun dismiss(action: () -> Unit) {
            onDismiss = action
        }

        internal fun build(): IDialog {
            val dialog = builder.create()
            onDismiss?.let { action -> dialog.setOnDismissListener { action() } }
            return object : IDialog {
                override fun show() = dialog.show()

                override fun dismiss() = dialog.dismiss()
            }
        }
    }

    /**
     * Creates and shows a dialog.
     */
    fun create(context: Context, block: DialogBuilder.() -> Unit): IDialog =
            DialogBuilder(AlertDialog.Builder(activityOf(context))).apply(block).build().also { it.show() }

    companion object {
        private var appContext: Context? = null

        @JvmStatic
        val creator = DialogCreators()

        @JvmStatic
        fun init(context: Context) {
            appContext = context.applicationContext
        }

        fun create(context: Context, block: (DialogBuilder) -> Unit): IDialog = creator.create(context) { block(this) }

        @JvmStatic
        fun createErrorDialog(context: Context, descriptor: ErrorDescriptor): IDialog = creator.create(context) {
            descriptor.title?.let { title(it) }
            descriptor.message?.let { message(it) }
            positiveButton(activityOf(context).getString(android.R.string.ok))
        }

        /**
         * An Activity passes through unchanged. Any other context is looked up as the top activity
         * of the runtime, found from the stored application context or else the given context's
         * own; when there is none, the given context itself is used.
         */
        private fun activityOf(context: Context): Context =
                if (context is Activity) context
                else (appContext ?: context.applicationContext)?.let { FrameworkRuntime.from(it).topActivityOwner.activity } ?: context
    }
}
