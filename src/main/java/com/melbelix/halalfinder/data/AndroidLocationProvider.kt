/*
 * Resolves the device's current position as a Coordinate by wrapping LocationManager callbacks in
 * a cancellable coroutine. It picks one enabled provider, answers at once from that provider's
 * cached fix when one exists, and otherwise waits for a single live update delivered on the main
 * looper. Failures surface as LocationException.
 */
package com.melbelix.halalfinder.data

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Android implementation of [LocationProvider].
 *
 * Strategy:
 * 1. Use GPS if enabled, otherwise fall back to the network provider.
 * 2. Try last-known location (instant, no GPS spin-up).
 * 3. If unavailable, request a single live update.
 */
class AndroidLocationProvider(private val context: Context) : LocationProvider {

    @SuppressLint("MissingPermission")
    override suspend fun currentLocation(): Coordinate =
        suspendCancellableCoroutine { continuation ->
            val manager = context
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // GPS wins whenever it is enabled, even if network is also on; with neither enabled
            // the coroutine fails at once and no listener is registered.
            val provider = when {
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER)    -> LocationManager.GPS_PROVIDER
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                else -> {
                    continuation.resumeWithException(LocationException("Location services are turned off"))
                    return@suspendCancellableCoroutine
                }
            }

            try {
                // Try the cached last-known location first — fast and battery-friendly.
                val last = manager.getLastKnownLocation(provider)
                // A cached fix is returned whatever its age.
                if (last != null) {
                    continuation.resume(Coordinate(last.latitude, last.longitude))
                    return@suspendCancellableCoroutine
                }

                // No cache — request one live update and remove the listener once it fires.
                val listener = object : LocationListener {
                    override fun onLocationChanged(loc: Location) {
                        // The listener is unregistered before the result is delivered, so the
                        // manager keeps no reference to it.
                        manager.removeUpdates(this)
                        // Resuming is skipped when the continuation is no longer active, for
                        // example after cancellation.
                        if (continuation.isActive)
                            continuation.resume(Coordinate(loc.latitude, loc.longitude))
                    }
                    @Deprecated("Retained for API < 30 compatibility")
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                    override fun onProviderEnabled(provider: String) {}
                    override fun onProviderDisabled(provider: String) {}
                }
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                // If the caller is cancelled before a fix arrives, the listener is unregistered
                // rather than left attached.
                continuation.invokeOnCancellation { manager.removeUpdates(listener) }

            } catch (e: SecurityException) {
                // Without location permission the lookup calls throw SecurityException, which is
                // reported as a LocationException.
                continuation.resumeWithException(LocationException("Location permission not granted"))
            }
        }
}
