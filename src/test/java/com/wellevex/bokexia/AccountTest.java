/*
 * Robolectric tests that drive the account screens end to end against the local backend server
 * reached through Backend. Each action is a click or a text entry, and Backend.await pumps the
 * main looper until the asynchronous reply shows. Each screen the app starts is taken from the
 * application's started-activity queue and built by hand with Robolectric. Values a phone would
 * receive, such as SMS codes, are read back from Backend.SERVER. Each test uses mobile numbers
 * that no other test in the file uses.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.ui.activity.pay.Coupon_GiftActivity;
import com.wellevex.bokexia.ui.activity.sys.LoginActivity;
import com.wellevex.bokexia.ui.activity.sys.Login_AddVehicleActivity;
import com.wellevex.bokexia.ui.activity.sys.VehicleNo_SetActivity;
import com.wellevex.bokexia.ui.activity.user.UserCenterActivity;
import com.wellevex.bokexia.ui.activity.user.User_InfoSettingActivity;
import com.wellevex.bokexia.ui.activity.user.User_RebindMobileActivity;
import com.wellevex.bokexia.ui.activity.user.User_UserInfoActivity;
import com.wellevex.bokexia.utils.SMSCompletedEventArgs;
import com.wellevex.bokexia.view.BaseHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Job 2: a new user's first car, then a login with the same number on another phone ends this session. */
    @Test
    public void aNewUsersFirstCarBringsTheGiftAndALoginElsewhereSendsBackToLogin() throws Exception {
        String mobile = "13920000001";
        // Logs in with the correct code; the returned screen is kept so the test can wait for it
        // to finish once the server accepts the login.
        LoginActivity login = Backend.login(mobile, true);
        Backend.await(login::isFinishing);
        Intent next, addCar = null;
        // Drains every screen the login started, keeping only the intent of the add-vehicle screen
        // that a new number is sent to.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(Login_AddVehicleActivity.class.getName())) addCar = next;
        }
        Login_AddVehicleActivity add = Robolectric.buildActivity(Login_AddVehicleActivity.class, addCar).setup().get();

        // The province field opens the plate-prefix picker for a result instead of taking typed
        // text.
        add.findViewById(R.id.tvProvince).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        VehicleNo_SetActivity picker = Robolectric.buildActivity(VehicleNo_SetActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.licenseList);
        // The same grid serves both steps: position 0 is picked once for the province and once
        // more for the letter, and the assertion below checks the joined prefix.
        grid.performItemClick(null, 0, 0); // 京
        grid.performItemClick(null, 0, 0); // A
        // Android would deliver the picker's result on return; here its result code and intent are
        // handed to the add screen's onActivityResult by hand.
        shadowOf(add).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("京A", ((TextView) add.findViewById(R.id.tvProvince)).getText().toString());

        ((EditText) add.findViewById(R.id.edtvechicleno)).setText("q9201");
        // Submitting registers the plate with the server; the add screen finishes once it is
        // accepted, and the next screen started is the new-user gift.
        add.findViewById(R.id.btnnext).performClick();
        Backend.await(add::isFinishing);
        Intent gift = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity giftScreen = Robolectric.buildActivity(Coupon_GiftActivity.class, gift).setup().get();
        assertEquals("10", ((TextView) giftScreen.findViewById(R.id.coupon_new_tvAmount)).getText().toString());

        // A second login on the server gives the account a new token, so the token this app holds
        // no longer works.
        loginElsewhere(mobile);
        // The user centre makes a request with the old token when built. The app answers by
        // showing the expired-login toast, clearing the stored account, finishing the screen and
        // starting the login screen, which the following lines check.
        Activity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        Backend.await(() -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(App.getInstance().getAccount());
        assertTrue(center.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 3: from the user centre, the profile's nickname and head photo reach the server and come back on screen. */
    @Test
    public void theProfileSavesANicknameAndUploadsAHeadPhoto() throws Exception {
        // loggedIn also drains the screens the login opened, so nextStarted below returns the
        // profile screen.
        Backend.loggedIn("13920000002");
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.layoutUserInfo).performClick();
        ActivityController<User_UserInfoActivity> profileScreen =
                Robolectric.buildActivity(User_UserInfoActivity.class, nextStarted()).setup();
        User_UserInfoActivity profile = profileScreen.get();

        profile.findViewById(R.id.linearlaynickname).performClick();
        Activity nickname = Robolectric.buildActivity(User_InfoSettingActivity.class, nextStarted()).setup().get();
        ((EditText) nickname.findViewById(R.id.info_content)).setText("停车侠");
        BaseHeader header = nickname.findViewById(R.id.headerContainer);
        // The header's right button is found by the tag rightBtnId rather than by an id.
        header.findViewWithTag(header.rightBtnId).performClick(); // 保存
        // The nickname screen finishes once the server confirms the save.
        Backend.await(nickname::isFinishing);
        // Replays the return to the profile screen after the nickname screen closes, so a refresh
        // done in onRestart, onStart or onResume runs before the nickname is checked.
        profileScreen.pause().stop().restart().start().resume();
        assertEquals("停车侠", ((TextView) profile.findViewById(R.id.tvnickname)).getText().toString());

        uploadHeadPhoto(profile);
        Backend.await(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));

        // The app keeps the uploaded head photo under files/photo. Its bytes must equal what the
        // account's image URL serves, which shows that this very file reached the server.
        File[] stored = new File(profile.getFilesDir(), "photo").listFiles();
        byte[] served = new URL(App.getInstance().getAccount().getImg()).openStream().readAllBytes();
        assertArrayEquals(Files.readAllBytes(stored[0].toPath()), served);

        // The upload token runs out: that upload is reported failed, and the next one asks for a new token.
        Backend.SERVER.expireUploadTokens();
        uploadHeadPhoto(profile);
        Backend.await(() -> "头像更新失败".equals(ShadowToast.getTextOfLatestToast()));
        uploadHeadPhoto(profile);
        Backend.await(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Takes a head photo with the camera, crops it and lets the profile upload it. */
    private static void uploadHeadPhoto(Activity profile) throws Exception {
        // The photo row opens an action sheet; item 0 takes a picture with the camera.
        profile.findViewById(R.id.linearLayoutphoto).performClick();
        Backend.clickSheetItem(0); // 立即拍照
        // The camera is started for a result with an output URI. No camera runs, so the test
        // writes a 640 by 480 JPEG to that file path itself.
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with an empty intent because the picture lives in the output file; the
        // app then starts a crop for a result.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop returns its 200 by 200 bitmap in the "data" extra, which the profile then
        // uploads.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Job 3: a new number is bound with the code that the SMS put in the field. */
    @Test
    public void aNewNumberIsBoundWithTheCodeFilledFromTheSms() {
        Backend.loggedIn("13920000003");
        User_RebindMobileActivity rebind = Robolectric.buildActivity(User_RebindMobileActivity.class).setup().get();
        ((EditText) rebind.findViewById(R.id.edvmobile)).setText("13920000004");
        // Asks the server to text a code to the new number; the wait below ends once the server
        // has recorded one.
        rebind.findViewById(R.id.btnGetVerityNo).performClick();
        Backend.await(() -> Backend.SERVER.smsCode("13920000004") != null);
        // No SMS arrives in a test, so the event the SMS listener would raise is built with the
        // server's code and handed to the screen's DoEvent, which fills the code field.
        SMSCompletedEventArgs sms = new SMSCompletedEventArgs(this);
        sms.SetVerityNo(Backend.SERVER.smsCode("13920000004"));
        rebind.DoEvent(sms); // what the SMS listener hands on
        // Confirming binds the new number; the screen finishes and tells the user to log in again.
        rebind.findViewById(R.id.btnOk).performClick();
        Backend.await(rebind::isFinishing);
        assertEquals("手机绑定成功，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** Another phone asks the server for a code and logs in with it, which gives the account a new token. */
    private static void loginElsewhere(String mobile) throws Exception {
        // This is the same server the app uses, called directly over HTTP as a second phone would
        // call it.
        String api = "http://localhost:" + Backend.port() + "/api/";
        post(api + "Sms/Send?mobile=" + mobile);
        // Logging in with the code the server just issued gives the account a new token on the
        // server.
        post(api + "user/login?mobile=" + mobile + "&vcode=" + Backend.SERVER.smsCode(mobile));
    }

    /**
     * Sends a POST with no body, with every parameter in the query string, and fails the test on
     * any status but 200.
     */
    private static void post(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
