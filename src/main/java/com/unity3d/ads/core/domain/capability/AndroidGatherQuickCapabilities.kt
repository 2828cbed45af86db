package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android

/**
 * Default [GatherQuickCapabilities] implementation.
 *
 * The set of available [CapabilitiesChecker]s is injected and iterated to validate
 * availability of all capabilities.
 * The list result is memoized to avoid extra work when called multiple times
 */
class AndroidGatherQuickCapabilities(
    private val checkers: List<CapabilitiesChecker>
): GatherQuickCapabilities {

    /**
     * Built once on first use, so checkers run at most once per instance. distinct() drops
     * capabilities reported by more than one checker, keeping the first occurrence's order.
     */
    private val capabilities by lazy {
        Android.newBuilder().apply {
            addAllCapabilities(
                checkers.map { it() }.flatten().distinct()
            )
        }.build()
    }

    override fun invoke(): Android = capabilities
}
