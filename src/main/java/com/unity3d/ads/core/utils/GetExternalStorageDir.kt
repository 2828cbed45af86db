/*
 * Finds the primary external storage root by API level: R and later ask StorageManager for the
 * primary volume, while older versions read the deprecated Environment directory; either branch
 * can return null.
 */
package com.unity3d.ads.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager

import androidx.annotation.RequiresApi

import java.io.File

/**
 * NewApi is suppressed because the SDK_INT check guards the R-only call.
 */
@SuppressLint("NewApi")
fun getExternalStorageDir(context: Context): File? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    primaryStorageVolumeDir(context)
} else {
    @Suppress("DEPRECATION")
    legacyExternalStorageDir()
}

// Returns the primary external storage directory only when it is mounted
@Suppress("DEPRECATION")
fun legacyExternalStorageDir(): File? =
    when (Environment.getExternalStorageState()) {
        // Read-only mounts count too, so the returned directory may not be writable.
        Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY ->
            Environment.getExternalStorageDirectory()
        else -> null
    }

@RequiresApi(Build.VERSION_CODES.R)
fun primaryStorageVolumeDir(context: Context): File? = context
    .getSystemService(StorageManager::class.java)
    ?.primaryStorageVolume
    ?.directory
