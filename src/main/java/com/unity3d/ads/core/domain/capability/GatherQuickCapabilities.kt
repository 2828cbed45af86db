/*
 * Callers invoke it like a function to get the capabilities message; AdsCoreTest uses
 * AndroidGatherQuickCapabilities.
 */
package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android

/**
 * Gathers the capabilities that can be checked quickly into one message.
 */
interface GatherQuickCapabilities {
    operator fun invoke(): Android
}
