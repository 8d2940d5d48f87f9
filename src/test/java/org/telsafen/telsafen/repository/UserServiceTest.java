/*
 * Signs in with the same account twice and then with another one, checking the stored token,
 * offline day counts and readings after each sign-in.
 */
package org.telsafen.telsafen.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.repository2.UserRepository;

public class UserServiceTest extends AppTestCase {

    /**
     * mergeUser through UserService.login: signing in again keeps the stored user but clamps its offline days to the
     * server's range and downloads that range; another account's sign-in empties the stored readings and days.
     */
    @Test
    public void loginClampsOfflineDaysAndClearsForAnotherAccount() {
        UserRepository users = new UserRepository();
        org.telsafen.telsafen.repository2.ReadingRepository readings = new org.telsafen.telsafen.repository2.ReadingRepository();
        register("khoa", "secret1");
        register("linh", "secret1");
        signIn("khoa", "secret1");
        String token = users.getUser().getAuthToken();
        // Per the assertions below, the first argument is prayer offline days (0) and the second
        // reading offline days (30).
        users.setOfflineDays(0, 30);

        signIn("khoa", "secret1");
        int range = MainActivity.getCurrentUser().getOfflineDateRange();
        // 30 exceeds the server's range, so the reading days are cut to a value from 1 to 29.
        assertTrue(range > 0 && range < 30);
        User user = users.getUser();
        // The token is unchanged, so the stored user was kept rather than replaced.
        assertEquals(token, user.getAuthToken());
        assertEquals(0, user.getPrayerOfflineDay());
        assertEquals(range, user.getReadingOfflineDay());
        // Waits until the reading download has finished and readings are stored.
        assertTrue(waitFor(() -> !ReadingRepository.isRunning() && readings.hasReadings()));

        signIn("linh", "secret1");
        user = users.getUser();
        // For the other account the token differs, reading days reset to 0 and stored readings are
        // gone.
        assertNotEquals(token, user.getAuthToken());
        assertEquals(0, user.getReadingOfflineDay());
        assertFalse(readings.hasReadings());
    }
}
