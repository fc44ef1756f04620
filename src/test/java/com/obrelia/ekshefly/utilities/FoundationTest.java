/*
 * Robolectric unit tests of three utilities: StatusUtil's label lookups, the dial intents of
 * ActivitiesUtilities.callSupport, and the callbacks of RequestPermissionHandler. Each test works
 * from the Robolectric application's resources or a bare Activity, without signing in.
 */
package com.obrelia.ekshefly.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void statusAndRoleLabels() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(res.getString(R.string.status_accepted), StatusUtil.getStatus(res, "accepted"));
        assertEquals(res.getString(R.string.status_timeout), StatusUtil.getStatus(res, "timeout"));
        // Status keys match case-sensitively: the capitalised form gives null.
        assertNull(StatusUtil.getStatus(res, "Accepted"));
        assertEquals(res.getString(R.string.fast), StatusUtil.getReservationType(res, "fast"));
        Gson gson = new Gson();
        // Gson's lenient parsing accepts the unquoted keys here; a user holding both doctor and
        // lab objects gets the doctor label.
        assertEquals(res.getString(R.string.doctor), StatusUtil.getRole(res, gson.fromJson("{doctor:{}, lab:{}}", User.class)));
        // With neither object, the role comes from userRoles, and END_USER maps to the user label.
        assertEquals(res.getString(R.string.user), StatusUtil.getRole(res, gson.fromJson("{userRoles:[{role:{name:'END_USER'}}]}", User.class)));
        // An empty role list gives null.
        assertNull(StatusUtil.getRole(res, gson.fromJson("{userRoles:[]}", User.class)));
    }

    @Test
    public void callSupportDialsTheGivenNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Given a number, the dial intent carries it as a tel: URI.
        ActivitiesUtilities.callSupport("01234567890", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:01234567890", intent.getData().toString());
        // Without a number, it dials ActivitiesUtilities.phone.
        ActivitiesUtilities.callSupport(activity);
        assertEquals("tel:" + ActivitiesUtilities.phone, shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void permissionHandlerReportsGrantOrRefusal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // Records each callback in order, so the whole sequence can be checked at the end.
        RequestPermissionHandler.RequestPermissionListener listener = new RequestPermissionHandler.RequestPermissionListener() {
            public void onSuccess() { calls.add("ok"); }
            public void onFailed() { calls.add("failed"); }
        };
        RequestPermissionHandler handler = new RequestPermissionHandler();
        String[] camera = {Manifest.permission.CAMERA};
        handler.requestPermission(activity, camera, 7, listener);
        // Nothing is reported until a result arrives, since the camera permission is not yet
        // granted.
        assertEquals(0, calls.size());
        // The same code 7 as in the request; the denial should report failed.
        handler.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Already granted, so this request reports ok at once with no result delivered.
        handler.requestPermission(activity, camera, 7, listener);
        assertEquals("[failed, ok]", calls.toString());
    }
}
