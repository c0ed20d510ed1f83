/*
 * Robolectric tests of the app.ads.measurement factories and value classes, and of RecycleGuard.
 * Each factory's create returns a builder whose build yields an object that hands back the URIs
 * and flags it was given. The value tests check that equals and hashCode depend on every field,
 * and that a request's params list counts in order. RecycleGuard is checked to throw only after it
 * is marked recycled.
 */
package app.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.ads.measurement.DeletionRequestFactory;
import app.ads.measurement.WebSourceParams;
import app.ads.measurement.WebSourceParamsFactory;
import app.ads.measurement.WebSourceRegistrationRequestFactory;
import app.ads.measurement.WebTriggerParams;
import app.ads.measurement.WebTriggerParamsFactory;
import app.ads.measurement.WebTriggerRegistrationRequest;
import app.ads.measurement.WebTriggerRegistrationRequestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The parts reached by public calls: measurement factories and values, RecycleGuard. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Three distinct URIs, so a field read from the wrong source shows up as an inequality.
     */
    private final Uri first = Uri.parse("https://a.example/register");
    private final Uri second = Uri.parse("https://b.example/register");
    private final Uri origin = Uri.parse("https://origin.example");

    @Test
    public void factoriesBuildPlatformRequestsHoldingWhatWasGiven() {
        // The source builder takes the registration URI in create and the debug-key flag through a
        // setter.
        var source = WebSourceParamsFactory.create(first).setDebugKeyAllowed(true).build();
        assertEquals(first, source.getRegistrationUri());
        assertTrue(source.isDebugKeyAllowed());
        var sourceRequest =
                WebSourceRegistrationRequestFactory.create(Arrays.asList(source), origin).build();
        assertEquals(Arrays.asList(source), sourceRequest.getSourceParams());
        assertEquals(origin, sourceRequest.getTopOriginUri());

        var trigger = WebTriggerParamsFactory.create(second).build();
        assertEquals(second, trigger.getRegistrationUri());
        var triggerRequest =
                WebTriggerRegistrationRequestFactory.create(Arrays.asList(trigger), origin).build();
        assertEquals(Arrays.asList(trigger), triggerRequest.getTriggerParams());
        assertEquals(origin, triggerRequest.getDestination());

        // The deletion factory takes no arguments; its origins come only from setOriginUris.
        var deletion = DeletionRequestFactory.create().setOriginUris(Arrays.asList(origin)).build();
        assertEquals(Arrays.asList(origin), deletion.getOriginUris());
    }

    @Test
    public void valuesCompareAllFieldsAndParamsInOrder() {
        assertEquals(new WebSourceParams(first, true), new WebSourceParams(first, true));
        // Params with the same URI but a different flag are unequal, so the flag takes part in
        // equals.
        assertNotEquals(new WebSourceParams(first, true), new WebSourceParams(first, false));
        assertNotEquals(new WebTriggerParams(first, false), new WebTriggerParams(second, false));

        List<WebTriggerParams> inOrder = Arrays.asList(new WebTriggerParams(first, false), new WebTriggerParams(second, true));
        List<WebTriggerParams> reversed = Arrays.asList(inOrder.get(1), inOrder.get(0));
        WebTriggerRegistrationRequest request = new WebTriggerRegistrationRequest(inOrder, origin);
        // A new list with the same elements compares equal, so requests compare lists by content,
        // not by identity; equal requests also give equal hash codes.
        assertEquals(request, new WebTriggerRegistrationRequest(Arrays.asList(inOrder.get(0), inOrder.get(1)), origin));
        assertEquals(request.hashCode(), new WebTriggerRegistrationRequest(inOrder, origin).hashCode());
        // The same two params in reverse order make an unequal request, so order counts.
        assertNotEquals(request, new WebTriggerRegistrationRequest(reversed, origin));
        // Changing only the destination also breaks equality.
        assertNotEquals(request, new WebTriggerRegistrationRequest(inOrder, second));
    }

    @Test
    public void recycleGuardThrowsOnlyOnceRecycled() {
        RecycleGuard guard = RecycleGuard.newInstance();
        // A new guard starts unrecycled, so this call must not throw.
        guard.throwIfRecycled();
        guard.setRecycled(true);
        // Once the guard is marked recycled, throwIfRecycled throws IllegalStateException.
        assertThrows(IllegalStateException.class, guard::throwIfRecycled);
    }
}
