/*
 * Checks that TorsaNexCore keeps one instance: the first CreateInstance makes it and calls
 * onRegister on its handler, and a second call with another handler changes neither the instance
 * nor that handler's log.
 */
package com.daltevel.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TorsaNexCoreTest {

    /** V1: the first CreateInstance registers its handler; later calls are ignored. */
    @Test
    public void createInstanceCallsOnRegisterOnce() {
        // Clears any instance left by an earlier test in the same JVM; without it the first
        // CreateInstance here would be the ignored one.
        TorsaNexCore.RemoveInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventLog first = new EventLog();
        EventLog second = new EventLog();
        TorsaNexCore.CreateInstance(activity, first);
        TorsaNexCore instance = TorsaNexCore.GetInstance();
        TorsaNexCore.CreateInstance(activity, second);
        assertSame(instance, TorsaNexCore.GetInstance());
        assertEquals(Arrays.asList("onRegister"), first.events);
        assertEquals(0, second.events.size());
    }
}
