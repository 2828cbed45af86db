/*
 * Tests three helpers. The deep link observer, registered on the Application, passes on only the
 * data of activities started with ACTION_VIEW and a URI, once each. AppSetIdProvider built on a
 * worker thread gets an ID with scope "app", while a null context gives null for both. The
 * reflective Firebase client returns true for each fetch and hands the same non-null ID to both
 * callbacks.
 */
package com.galdelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galdelia.android.deeplink.OpenDeeplinkObserver;
import com.galdelia.android.utils.AppSetIdProvider;
import com.galdelia.android.utils.FirebaseAppInstanceIdClient;
import com.galdelia.android.utils.ReflectionFirebaseAppInstanceIdClient;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standins.Phone;

@RunWith(RobolectricTestRunner.class)
public class GaldeliaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachViewLinkReachesTheListenerOnce() {
        List<String> links = new ArrayList<>();
        new OpenDeeplinkObserver(app, links::add).registerCallbacks();
        // Of these three activities only the first counts: the second has data but ACTION_MAIN,
        // the third ACTION_VIEW without data.
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://reward/1"))).setup();
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN, Uri.parse("game://main"))).setup();
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertEquals(List.of("game://reward/1"), links);
    }

    @Test
    public void appSetIdIsFetchedOffTheMainThread() throws Exception {
        // An array element, so the worker's lambda can hand the provider back.
        AppSetIdProvider[] provider = new AppSetIdProvider[1];
        Thread worker = new Thread(() -> provider[0] = new AppSetIdProvider(app));
        worker.start();
        Phone.runUntil(() -> !worker.isAlive());
        assertNotNull(provider[0].getAppSetId());
        assertEquals("app", provider[0].getScope());

        // A null context is allowed and gives null ID and scope, not an exception.
        AppSetIdProvider withoutContext = new AppSetIdProvider(null);
        assertNull(withoutContext.getAppSetId());
        assertNull(withoutContext.getScope());
    }

    @Test
    public void firebaseAppInstanceIdReachesOnResultTheSameEachTime() throws Exception {
        FirebaseAppInstanceIdClient client = new ReflectionFirebaseAppInstanceIdClient();
        List<String> ids = new ArrayList<>();
        // Both fetches are started before any wait, so both callbacks may be pending together.
        for (int i = 0; i < 2; i++) {
            assertTrue(client.fetchAppInstanceId(app, id -> {
                ids.add(id);
                return Unit.INSTANCE;
            }));
        }
        Phone.runUntil(() -> ids.size() == 2);
        assertNotNull(ids.get(0));
        assertEquals(ids.get(0), ids.get(1));
    }
}
