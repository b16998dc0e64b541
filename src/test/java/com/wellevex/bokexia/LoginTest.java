/*
 * Exercises SMS-code login through Backend.login, whose second argument decides here whether the
 * code is accepted. A right code must finish the login screen, leave exactly one stored Account
 * with that mobile and a digits-only private key, and start the add-vehicle screen. A wrong code
 * must leave the screen open, show BaseApi's text for the error state, and set no account.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellevex.bokexia.api.BaseApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.ui.activity.sys.LoginActivity;
import com.wellevex.bokexia.ui.activity.sys.Login_AddVehicleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void smsCodeLogsInStoresTheAccountWithItsKeyDecryptedAndAsksANewUserForACar() {
        LoginActivity login = Backend.login("13912340001", true);
        Backend.await(login::isFinishing);

        List<Account> stored = DataSupport.findAll(Account.class);
        assertEquals(1, stored.size());
        assertEquals("13912340001", stored.get(0).getMobile());
        // The server's key is a number; what came over the wire was its AES cipher text.
        assertTrue(stored.get(0).getPrivatekey().matches("[0-9]+"));

        Intent next;
        boolean addCar = false;
        // Drains every intent started during the login; the flag is OR-ed, so the add-vehicle
        // screen counts wherever it falls in the order.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            addCar |= next.getComponent().getClassName().equals(Login_AddVehicleActivity.class.getName());
        }
        assertTrue(addCar);
    }

    @Test
    public void aWrongCodeIsRefusedWithBaseApisText() {
        LoginActivity login = Backend.login("13912340002", false);
        // The toast must equal BaseApi's own description of that state code, so the test follows
        // any change to that text.
        Backend.await(() -> BaseApi.getStateDesc(-1102005).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(App.getInstance().getAccount());
    }
}
