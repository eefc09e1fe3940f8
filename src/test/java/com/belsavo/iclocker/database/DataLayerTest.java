package com.belsavo.iclocker.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belsavo.iclocker.database.model.Organization;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.utils.MD5EncryptHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        BioCloudDatabase database = BioCloudDatabase.getDatabase(app);
        database.close();
        database.destroyInstance();
    }

    /** Runs the main looper until the view model's listener has been called. */
    private static <T> T await(AtomicReference<Object[]> result) {
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("listener was not called", result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get()[0];
        result.set(null);
        return value;
    }

    @Test
    public void offlineSignInFindsStoredUserByEmailAndPasswordHash() {
        UserViewModel userViewModel = new UserViewModel(app);
        User user = new User();
        user.setUserId("u-1");
        user.setEmail("ada@example.org");
        user.setPassword(MD5EncryptHelper.generateMD5Hash("s3cret!"));
        AtomicReference<Object[]> result = new AtomicReference<>();
        userViewModel.insertUser(user, () -> result.set(new Object[]{null}));
        await(result);

        userViewModel.fetchSingleUserOffline(u -> result.set(new Object[]{u}), "ada@example.org",
                MD5EncryptHelper.generateMD5Hash("s3cret!"));
        User found = await(result);
        assertNotNull(found);
        assertEquals("u-1", found.getUserId());

        userViewModel.fetchSingleUserOffline(u -> result.set(new Object[]{u}), "ada@example.org",
                MD5EncryptHelper.generateMD5Hash("wrong"));
        assertNull(await(result));
    }

    @Test
    public void defaultLocationLeadsToTheStoredLocationAsMainFragmentReadsIt() {
        Organization organization = new Organization();
        organization.setOrgId("org-1");
        organization.setName("Acme");
        organization.setUserId("u-1");
        new OrganizationViewModel(app).insertSingleOrganization(organization);

        OrganizationLocation location = new OrganizationLocation();
        location.locationId = "loc-7";
        location.setName("Head office");
        location.organizationId = "org-1";
        location.setUserId("u-1");
        location.setRadiusThreshold(250);
        AtomicReference<Object[]> result = new AtomicReference<>();
        OrganizationLocationViewModel locationViewModel = new OrganizationLocationViewModel(app);
        locationViewModel.insertSingleLocation(location, () -> result.set(new Object[]{null}));
        await(result);

        UserDefaultLocation defaultLocation = new UserDefaultLocation();
        defaultLocation.setUserId("u-1");
        defaultLocation.setOrganizationId("org-1");
        defaultLocation.setLocationId("loc-7");
        UserDefaultLocationViewModel defaultLocationViewModel = new UserDefaultLocationViewModel(app);
        defaultLocationViewModel.insertUserDefaultLocation(defaultLocation);

        // As MainFragment.checkIfUserIsWithinRange reads them.
        defaultLocationViewModel.fetchSingleUserDefaultLocation("u-1", d ->
                locationViewModel.fetchSingleLocation(d.getLocationId(), "u-1",
                        l -> result.set(new Object[]{l})));
        OrganizationLocation read = await(result);
        assertNotNull(read);
        assertEquals("Head office", read.getName());
        assertEquals("org-1", read.getOrganizationId());
        assertEquals(250, read.getRadiusThreshold());
    }
}
