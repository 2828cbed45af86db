/*
 * Two static helpers that GameExample calls for jobs 9 and 10. quickCapabilities builds
 * AndroidGatherQuickCapabilities from a class-presence checker and a WorkManager checker, runs it
 * at once and prints the capability list of the message it returns. externalStorageDir first sets
 * the Robolectric environment to mounted and registers a primary volume, then prints both storage
 * helpers, which read that state, so the setup must come first.
 */
import android.content.Context
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import com.unity3d.ads.core.domain.capability.AndroidGatherQuickCapabilities
import com.unity3d.ads.core.domain.capability.ClassPresenceCapabilitiesChecker
import com.unity3d.ads.core.domain.capability.WorkManagerCapabilitiesChecker
import com.unity3d.ads.core.utils.getExternalStorageDir
import com.unity3d.ads.core.utils.legacyExternalStorageDir
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.StorageVolumeBuilder

/**
 * The ads SDK's calls of jobs 9 and 10, made from Kotlin as the SDK makes them.
 */
object AdsExample {
    @JvmStatic
    fun quickCapabilities(context: Context) {
        // The trailing () calls the gatherer's invoke operator, so capabilities is the built
        // message and not the gatherer.
        val capabilities = AndroidGatherQuickCapabilities(
            listOf(ClassPresenceCapabilitiesChecker(), WorkManagerCapabilitiesChecker(context))
        )()
        println("  QuickCapabilities.Android: ${capabilities.capabilitiesList}")
    }

    @JvmStatic
    fun externalStorageDir(context: Context) {
        // The phone's primary storage volume, mounted, as on every phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The volume's folder lies under the app's own files folder.
        shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("primary", File(context.filesDir, "storage/emulated/0"), "Phone",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build()
        )
        println("  getExternalStorageDir: ${getExternalStorageDir(context)}")
        println("  legacyExternalStorageDir: ${legacyExternalStorageDir()}")
    }
}
