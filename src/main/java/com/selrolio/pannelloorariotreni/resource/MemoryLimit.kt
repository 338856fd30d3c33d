/*
 * Computes a byte budget as a fraction of the app's heap class, using the large class when a large
 * heap is requested; for example, 256 MB at 0.25 gives 67108864.
 */
package com.selrolio.pannelloorariotreni.resource

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo

object MemoryLimit {
    fun getMemoryLimit(context: Context, fraction: Float): Long {
        val am =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val large =
            context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP != 0
        val limit = (if (large) am.largeMemoryClass else am.memoryClass) * 1024L
        return (limit * 1024L * fraction).toLong()
    }
}
