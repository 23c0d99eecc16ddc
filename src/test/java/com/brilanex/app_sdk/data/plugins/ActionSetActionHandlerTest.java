/*
 * Runs CMS actions and permission requests through an ActivityHostWrapper around a plain
 * Robolectric activity, after resetting the SDK singletons and creating GlobalData. The first test
 * gives a ConditionalIAD action previous markers and a failure set but no condition type, and
 * expects it handled. The second test expects the wrapper to answer a permission request from the
 * granted state.
 */
package com.brilanex.app_sdk.data.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.brilanex.app_sdk.data.ActivityHostWrapper;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.cms_objects.ActionSetAction;
import com.brilanex.app_sdk.data.cms_objects.Enums;
import com.valvotro.brilanex.BrilanexScannerActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** CMS actions run on a screen of the host app. */
@RunWith(RobolectricTestRunner.class)
public class ActionSetActionHandlerTest {
    private ActivityHostWrapper host;

    @Before
    public void openScreen() throws Exception {
        BrilanexScannerActivityTest.resetSdk();
        GlobalData.create(RuntimeEnvironment.getApplication());
        host = new ActivityHostWrapper(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void aConditionWithoutItsTypeTakesTheFailureBranch() {
        ActionSetAction action = new ActionSetAction();
        // ActionID holds the enum's ordinal, not the enum itself.
        action.ActionID = Enums.ActionID.ConditionalIAD.ordinal();
        action.paramsValues = new HashMap<>();
        action.paramsValues.put("PreviousMarkers", "5001");
        action.paramsValues.put("FailureActionSetID", "7");
        assertTrue(new ActionSetActionHandler().handleAction(host, action));
    }

    @Test
    public void theHostAnswersForThePermissionAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CALL_PHONE is denied, so a true answer can only come from the CAMERA grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        List<Object> got = new ArrayList<>();
        host.requestPermission(Manifest.permission.CAMERA, (granted, error) -> got.add(granted));
        // The answer is read right after the call, so the callback must run synchronously.
        assertEquals(true, got.get(0));
    }
}
