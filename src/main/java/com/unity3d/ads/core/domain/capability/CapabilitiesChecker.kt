/*
 * A fun interface, so a lambda returning found capabilities can serve as a checker, as AdsCoreTest
 * shows.
 */
package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android

/**
 * Reports the capabilities that it finds available.
 */
fun interface CapabilitiesChecker {
    operator fun invoke(): List<Android.Capability>
}
