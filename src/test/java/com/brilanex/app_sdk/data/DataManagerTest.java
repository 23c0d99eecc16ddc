/*
 * Tests how DataManager fetches markers and how MarkerListCallback builds a marker list, against
 * the local content server. The first test switches the CMS type to the old server, asks for
 * marker 1003 and waits both for the callback and for the manager to return to Idle. The second
 * test builds ApplicationData by hand and passes it straight to the callback.
 */
package com.brilanex.app_sdk.data;

import static com.valvotro.brilanex.BrilanexScannerActivityTest.awaitTrue;
import static org.junit.Assert.assertEquals;

import com.brilanex.app_sdk.data.cms_objects.AppPlugMarker;
import com.brilanex.app_sdk.data.cms_objects.ApplicationData;
import com.brilanex.app_sdk.data.cms_objects.Marker;
import com.brilanex.app_sdk.data.cms_objects.MarkerSet;
import com.brilanex.sdk.Brilanex;
import com.valvotro.brilanex.BrilanexScannerActivityTest;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The scanner's CMS data: markers and their lists. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = BrilanexScannerActivityTest.startSdkServer();
        Brilanex.init(RuntimeEnvironment.getApplication(), 0, null, null);
    }

    @After
    public void stopServer() {
        BrilanexScannerActivityTest.stopSdkServer(server);
    }

    @Test
    public void aMarkerMissingFromTheAppDataComesFromTheOldCmsServer() {
        // cms_type is stored as the string form of the enum ordinal; commit writes it before
        // getMarker reads it.
        ScannerPreferences.getInstance().context.getSharedPreferences("Brilanex_preferences", 0).edit()
                .putString("cms_type", String.valueOf(SettingsHelper$CmsType.OldServer.ordinal())).commit();
        List<Object> got = new ArrayList<>();
        DataManager.getInstance().getMarker("1003", (result, error) -> got.add(result));
        // Waiting for Idle as well keeps the manager's work from running on after teardown stops
        // the server.
        awaitTrue(() -> !got.isEmpty() && DataManager.getInstance().getState() == DataManager.State.Idle);
        assertEquals("Program cover", ((MarkerSet) got.get(0)).AppPlugMarkers[0].MarkerName);
    }

    @Test
    public void theMarkerListLeavesOutASetWithoutMarkers() {
        // Set 1001 has no markers at all and set 1002 has one, so a list of one shows that the
        // empty set is skipped.
        ApplicationData data = new ApplicationData();
        data.AppMarkersSet.put("1001", new MarkerSet());
        MarkerSet poster = new MarkerSet();
        poster.AppPlugMarkers = new AppPlugMarker[] {new AppPlugMarker()};
        poster.AppPlugMarkers[0].marker = new Marker();
        data.AppMarkersSet.put("1002", poster);
        List<Object> got = new ArrayList<>();
        new MarkerListCallback((result, error) -> got.add(result), 0).onResult(data, null);
        assertEquals(1, ((List<?>) got.get(0)).size());
    }
}
