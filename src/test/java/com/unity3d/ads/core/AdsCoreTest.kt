/*
 * Tests the ads capability gathering and the storage-folder helpers. With the real checkers, this
 * app's classpath yields the play-services-base and app-set-id capabilities, in that order. The
 * second test replaces class lookups with lambdas over a fixed set and registers an
 * androidx-startup provider, then checks the capability order, that a second invoke gives the same
 * list without new probes, and that the class probe asks each PROBES class name once, in order.
 * The third checks the primary volume's folder and how the legacy folder follows the external
 * storage state.
 */
package com.unity3d.ads.core

import android.content.pm.ProviderInfo
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import com.unity3d.ads.core.domain.capability.AndroidGatherQuickCapabilities
import com.unity3d.ads.core.domain.capability.CapabilitiesChecker
import com.unity3d.ads.core.domain.capability.ClassPresenceCapabilitiesChecker
import com.unity3d.ads.core.domain.capability.WorkManagerCapabilitiesChecker
import com.unity3d.ads.core.utils.getExternalStorageDir
import com.unity3d.ads.core.utils.legacyExternalStorageDir
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.StorageVolumeBuilder

@RunWith(RobolectricTestRunner::class)
class AdsCoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun quickCapabilitiesHoldThePresentCapabilities() {
        val gather = AndroidGatherQuickCapabilities(
            listOf(ClassPresenceCapabilitiesChecker(), WorkManagerCapabilitiesChecker(context))
        )
        // assertEquals on lists also checks order, so the checkers' order in the list matters.
        assertEquals(listOf(Capability.CAPABILITY_PLAY_SERVICES_BASE, Capability.CAPABILITY_APP_SET_ID), gather().capabilitiesList)
    }

    @Test
    fun eachProbeCountsOnlyWhenPresentOnceAndTheMessageIsBuiltOnce() {
        // Only these two class names count as present for the lambdas below.
        val present = setOf("okhttp3.OkHttpClient", WorkManagerCapabilitiesChecker.WORK_DATABASE_IMPL)
        val probed = mutableListOf<String>()
        // A provider with the startup class name and the package's androidx-startup authority, so
        // the WorkManager checker can find it in this package.
        shadowOf(context.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            packageName = context.packageName
            name = WorkManagerCapabilitiesChecker.STARTUP_PROVIDER_CLASS
            authority = context.packageName + ".androidx-startup"
        })
        val gather = AndroidGatherQuickCapabilities(listOf(
            ClassPresenceCapabilitiesChecker { probed += it; it in present },
            WorkManagerCapabilitiesChecker(context) { it in present },
            CapabilitiesChecker { listOf(Capability.CAPABILITY_OKHTTP3) },
        ))
        val expected = listOf(
            Capability.CAPABILITY_OKHTTP3,
            Capability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL,
            Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER,
        )
        assertEquals(expected, gather().capabilitiesList)
        // The same list again, while probed shows the class probe ran only during the first
        // invoke.
        assertEquals(expected, gather().capabilitiesList)
        // Each PROBES entry's class name, once and in order, even after two invokes.
        assertEquals(ClassPresenceCapabilitiesChecker.PROBES.map { it.second }, probed)
    }

    @Test
    fun externalStorageIsThePrimaryVolumeOrTheMountedLegacyFolder() {
        val folder = File(context.filesDir, "primary")
        shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("primary", folder, "Phone", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build()
        )
        assertEquals(folder, getExternalStorageDir(context))

        // A read-only mount still gives the legacy folder; a removed one gives null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY)
        assertEquals(Environment.getExternalStorageDirectory(), legacyExternalStorageDir())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        assertNull(legacyExternalStorageDir())
    }
}
