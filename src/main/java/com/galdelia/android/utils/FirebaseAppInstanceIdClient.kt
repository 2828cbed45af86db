/*
 * Returns a Boolean at once; the nullable ID arrives later through onResult.
 */
package com.galdelia.android.utils

import android.content.Context

/**
 * Fetches the Firebase Analytics app instance ID.
 */
internal interface FirebaseAppInstanceIdClient {
    fun fetchAppInstanceId(context: Context, onResult: (String?) -> Unit): Boolean
}
