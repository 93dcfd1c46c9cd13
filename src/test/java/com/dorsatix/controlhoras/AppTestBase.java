package com.dorsatix.controlhoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the program as Android does: MainActivity from the launcher intent, storage mounted as on a phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
    }

    /** FileProvider caches its roots statically, while each test has folders of its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        staticMap(FileProvider.class, "sCache").clear();
    }

    /** The store stand-in owns nothing; test code alone makes it own {@code ids} ("paid"). */
    @SuppressWarnings("unchecked")
    protected static void storeOwns(String productType, String... ids) throws Exception {
        ((Map<String, Object>) staticMap(BillingClient.class, "owned")).put(productType, Arrays.asList(ids));
    }

    @After
    public void storeOwnsNothing() throws Exception {
        staticMap(BillingClient.class, "owned").clear();
    }

    private static Map<?, ?> staticMap(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<?, ?>) field.get(null);
    }

    /** MainActivity started from the launcher intent the manifest declares. */
    protected MainActivity startMain() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launcher);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** The activity that {@code from} started last, built from its intent and brought up. */
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
