package com.unity3d.ads.core.domain.capability

import android.content.ComponentName
import android.content.Context

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android

/**
 * Validates whether `WorkManager` artifact is present in the APK.
 *
 * The class representing `WorkManager` itself is looked up,
 * then the class `impl.WorkDatabase_Impl` is looked up,
 * and finally the AndroidX Startup provider has to be registered in the app.
 * Each check reports its own capability independently of the others.
 */
class WorkManagerCapabilitiesChecker(
    private val context: Context,
    private val isClassPresent: (className: String) -> Boolean = { className ->
        runCatching { Class.forName(className) }.isSuccess
    },
): CapabilitiesChecker {

    // Each check is independent, so any subset may be reported. The order is always WorkManager,
    // database, then startup provider.
    override fun invoke(): List<Android.Capability> = buildList {
        if (isClassPresent(WORK_MANAGER)) {
            add(Android.Capability.CAPABILITY_WORK_MANAGER)
        }
        if (isClassPresent(WORK_DATABASE_IMPL)) {
            add(Android.Capability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL)
        }
        if (isStartupProviderRegistered()) {
            add(Android.Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER)
        }
    }

    // getProviderInfo throws when the component is not declared in the manifest. runCatching turns
    // that, or any other failure, into false.
    private fun isStartupProviderRegistered(): Boolean  = runCatching {
        context.packageManager.getProviderInfo(
            ComponentName(context.packageName, STARTUP_PROVIDER_CLASS),
            NO_MATCH_FLAGS,
        )
    }.isSuccess

    companion object {
        const val WORK_MANAGER = "androidx.work.WorkManager"
        const val WORK_DATABASE_IMPL = "androidx.work.impl.WorkDatabase_Impl"
        const val STARTUP_PROVIDER_CLASS = "androidx.startup.InitializationProvider"
        /**
         * Zero asks for no optional info, since only the lookup's success matters.
         */
        private const val NO_MATCH_FLAGS = 0
    }
}
