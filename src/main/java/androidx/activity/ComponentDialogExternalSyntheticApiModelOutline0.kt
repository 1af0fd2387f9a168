/*
 * Groups static overloads, all named m, that each wrap one platform constructor, property read,
 * field write, cast or view call. Java callers reach them as plain static methods through
 * @JvmStatic, and the argument types decide which overload runs. The object holds no state, so
 * calls need no order.
 */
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

object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(
        channelId: String,
        channelName: CharSequence?,
        importance: Int,
    ): NotificationChannel {
        // Passes the id, name and importance straight through.
        return NotificationChannel(channelId, channelName, importance)
    }

    @JvmStatic
    fun m(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun m(
        context: Context?,
        id: String?,
    ): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun m(
        surfaceSize: Size?,
        klass: Class<*>?,
    ): OutputConfiguration {
        // A null size throws NullPointerException before the constructor runs, and the class is
        // cast to Class<Any> with no runtime check of its type argument.
        @Suppress("UNCHECKED_CAST")
        return OutputConfiguration(surfaceSize!!, klass as Class<Any>)
    }

    @JvmStatic
    fun m(callback: Any?): OnBackInvokedCallback? {
        // A null argument returns null, while an object that is not an OnBackInvokedCallback
        // throws ClassCastException.
        return callback as OnBackInvokedCallback?
    }

    @JvmStatic
    fun m(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun m() {}

    @JvmStatic
    fun m(configuration: Configuration, colorMode: Int) {
        // Mutates the caller's Configuration in place rather than returning a copy.
        configuration.colorMode = colorMode
    }

    /**
     * Forwards every argument unchanged in the same order.
     */
    @JvmStatic
    fun m(
        layout: CoordinatorLayout,
        context: Context,
        styleable: IntArray,
        attrs: AttributeSet?,
        typedArray: TypedArray,
        defStyleAttr: Int,
        defStyleRes: Int,
    ): Unit =
        layout.saveAttributeDataForStyleable(
            context,
            styleable,
            attrs,
            typedArray,
            defStyleAttr,
            defStyleRes,
        )
}
