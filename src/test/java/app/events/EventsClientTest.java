package app.events;

import static org.junit.Assert.assertTrue;

import app.events2.EventsCollector;
import com.brilanex.sdk.Brilanex;
import contentserver.ContentServer;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsClientTest {
    @Test
    public void detectionIsPostedToTheCollector() throws Exception {
        ContentServer server = ContentServer.start(0);
        try {
            Brilanex.init(RuntimeEnvironment.getApplication(), 1, "token", null).customAdLabel = "demo";
            EventsClient.eventsClient.endpointUrl = server.url() + "/events";
            HashMap<String, Object> data = new HashMap<>();
            data.put("MarkerValue", "33123456012");
            EventsCollector.getInstance().sendEvent("DetectedMarker", data);

            String posted = null;
            for (long end = System.currentTimeMillis() + 5000; posted == null && System.currentTimeMillis() < end; ) {
                List<String> received = server.received();
                if (!received.isEmpty()) {
                    posted = received.get(0);
                }
                Thread.sleep(50);
            }
            assertTrue(posted, posted.startsWith("/events ") && posted.contains("\"event_type\":\"DetectedMarker\"")
                    && posted.contains("33123456012"));
        } finally {
            server.stop();
        }
    }
}
