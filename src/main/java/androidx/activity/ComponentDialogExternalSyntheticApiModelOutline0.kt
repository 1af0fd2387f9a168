package androidx.activity

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.content.res.TypedArray
import android.hardware.camera2.params.OutputConfiguration
import android.util.AttributeSet
import android.util.Size
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Every helper is an overload of m, so a call resolves by parameter types alone; each wraps
 * exactly one platform constructor, cast or member access.
 */
object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(
        notificationId: String,
        descriptionResId: CharSequence?,
        iconResId: Int,
    ): NotificationChannel {
        // The Int becomes the channel importance and the CharSequence its user-visible name.
        return NotificationChannel(notificationId, descriptionResId, iconResId)
    }

    @JvmStatic
    fun m(variable: Intent?): JobWorkItem {
        return JobWorkItem(variable)
    }

    @JvmStatic
    fun m(
        componentDialog: Context?,
        activeView: String?,
    ): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(componentDialog, activeView)
    }

    @JvmStatic
    fun m(
        iconResId: Size?,
        iconDrawable: Class<*>?,
    ): OutputConfiguration {
        // The Class must be SurfaceHolder or SurfaceTexture, or the constructor throws.
        @Suppress("UNCHECKED_CAST")
        return OutputConfiguration(iconResId!!, iconDrawable as Class<Any>)
    }

    @JvmStatic
    fun m(onBackInvokedDispatcher: Any?): OnBackInvokedCallback? {
        // Null passes through; any other non-callback object throws ClassCastException.
        return onBackInvokedDispatcher as OnBackInvokedCallback?
    }

    @JvmStatic
    fun m(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun m() {}

    @JvmStatic
    fun m(configuration: Configuration, hdrBand: Int) {
        // Assignment replaces the whole colorMode bitmask, not only the HDR bits.
        configuration.colorMode = hdrBand
    }

    @JvmStatic
    fun m(
        layout: CoordinatorLayout,
        child: Context,
        defStyle: IntArray,
        layoutGravity: AttributeSet?,
        delegate: TypedArray,
        dispatchFromSnapPosition: Int,
        dispatchFromFling: Int,
    ): Unit =
        layout.saveAttributeDataForStyleable(
            child,
            defStyle,
            layoutGravity,
            delegate,
            dispatchFromSnapPosition,
            dispatchFromFling,
        )
}
