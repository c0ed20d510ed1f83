package app.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerParams;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import app.ads.measurement.DeletionRequestFactory;
import app.ads.measurement.WebSourceParams2;
import app.ads.measurement.WebSourceParamsFactory;
import app.ads.measurement.WebSourceRegistrationRequestFactory;
import app.ads.measurement.WebTriggerParams2;
import app.ads.measurement.WebTriggerParamsFactory;
import app.ads.measurement.WebTriggerRegistrationRequest2;
import app.ads.measurement.WebTriggerRegistrationRequestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The parts reached by public calls: measurement factories and values, RecycleGuard. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private final Uri first = Uri.parse("https://a.example/register");
    private final Uri second = Uri.parse("https://b.example/register");
    private final Uri origin = Uri.parse("https://origin.example");

    @Test
    public void factoriesBuildPlatformRequestsHoldingWhatWasGiven() {
        WebSourceParams source = WebSourceParamsFactory.create(first).setDebugKeyAllowed(true).build();
        assertEquals(first, source.getRegistrationUri());
        assertTrue(source.isDebugKeyAllowed());
        WebSourceRegistrationRequest sourceRequest =
                WebSourceRegistrationRequestFactory.create(Arrays.asList(source), origin).build();
        assertEquals(Arrays.asList(source), sourceRequest.getSourceParams());
        assertEquals(origin, sourceRequest.getTopOriginUri());

        WebTriggerParams trigger = WebTriggerParamsFactory.create(second).build();
        assertEquals(second, trigger.getRegistrationUri());
        WebTriggerRegistrationRequest triggerRequest =
                WebTriggerRegistrationRequestFactory.create(Arrays.asList(trigger), origin).build();
        assertEquals(Arrays.asList(trigger), triggerRequest.getTriggerParams());
        assertEquals(origin, triggerRequest.getDestination());

        DeletionRequest deletion = DeletionRequestFactory.create().setOriginUris(Arrays.asList(origin)).build();
        assertEquals(Arrays.asList(origin), deletion.getOriginUris());
    }

    @Test
    public void valuesCompareAllFieldsAndParamsInOrder() {
        assertEquals(new WebSourceParams2(first, true), new WebSourceParams2(first, true));
        assertNotEquals(new WebSourceParams2(first, true), new WebSourceParams2(first, false));
        assertNotEquals(new WebTriggerParams2(first, false), new WebTriggerParams2(second, false));

        List<WebTriggerParams2> inOrder = Arrays.asList(new WebTriggerParams2(first, false), new WebTriggerParams2(second, true));
        List<WebTriggerParams2> reversed = Arrays.asList(inOrder.get(1), inOrder.get(0));
        WebTriggerRegistrationRequest2 request = new WebTriggerRegistrationRequest2(inOrder, origin);
        assertEquals(request, new WebTriggerRegistrationRequest2(Arrays.asList(inOrder.get(0), inOrder.get(1)), origin));
        assertEquals(request.hashCode(), new WebTriggerRegistrationRequest2(inOrder, origin).hashCode());
        assertNotEquals(request, new WebTriggerRegistrationRequest2(reversed, origin));
        assertNotEquals(request, new WebTriggerRegistrationRequest2(inOrder, second));
    }

    @Test
    public void recycleGuardThrowsOnlyOnceRecycled() {
        RecycleGuard guard = RecycleGuard.newInstance();
        guard.throwIfRecycled();
        guard.setRecycled(true);
        assertThrows(IllegalStateException.class, guard::throwIfRecycled);
    }
}
