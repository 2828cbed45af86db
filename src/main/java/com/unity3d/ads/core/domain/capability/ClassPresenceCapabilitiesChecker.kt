package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android

/**
 * Checks any class presence in the APK certain capability is related to.
 * Returns the list of such capabilities based on the availability of the corresponding classes.
 *
 * Note, this checker does actual validation only for certain sub-set of capabilities,
 * so other checkers are needed to handle the rest.
 */
class ClassPresenceCapabilitiesChecker(
    private val isClassPresent: (className: String) -> Boolean = { className ->
        runCatching { Class.forName(className) }.isSuccess
    },
): CapabilitiesChecker {

    // Any throwable from the lookup, including a linkage error, counts as absent. Class.forName
    // also initializes the class, so static initializers of present classes run here.
    override fun invoke(): List<Android.Capability> {
        // The result keeps PROBES order, and a capability appears only if its single probe class
        // loads.
        return PROBES
            .filter { isClassPresent(it.second) }
            .map { it.first }
    }

    // Public so the probe list can be read elsewhere. Each capability maps to exactly one class
    // name.
    companion object {
        /**
         * Class probes mapping each capability to the class that indicates its availability.
         */
        val PROBES: List<Pair<Android.Capability, String>> = listOf(
            Android.Capability.CAPABILITY_CRONET to "org.chromium.net.CronetEngine",
            Android.Capability.CAPABILITY_CRONET_FALLBACK_PROVIDER to "org.chromium.net.impl.JavaCronetProvider",
            Android.Capability.CAPABILITY_OKHTTP3 to "okhttp3.OkHttpClient",
            Android.Capability.CAPABILITY_PLAY_SERVICES_BASE to "com.google.android.gms.common.GoogleApiAvailability",
            Android.Capability.CAPABILITY_OMID to "com.iab.omid.library.unity3d.Omid",
            Android.Capability.CAPABILITY_INSTALL_REFERRER to "com.android.installreferrer.api.InstallReferrerClient",
            Android.Capability.CAPABILITY_APP_SET_ID to "com.google.android.gms.appset.AppSet",
            Android.Capability.CAPABILITY_FIREBASE_INSTALLATIONS to "com.google.firebase.installations.FirebaseInstallations",
            Android.Capability.CAPABILITY_BILLING_CLIENT to "com.android.billingclient.api.BillingClient",
            Android.Capability.CAPABILITY_AD_QUALITY to "com.ironsource.adqualitysdk.sdk.IronSourceAdQuality",
        )
    }
}
