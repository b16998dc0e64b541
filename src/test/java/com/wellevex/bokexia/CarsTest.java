/*
 * Robolectric tests of the car screens against the local backend: adding a car from the car list,
 * sharing it with another number, and asking back a plate held by someone else with an SMS code
 * and a licence photo. Screens are built from the intents the app starts. Screens that return a
 * result are built from the for-result intent, and their result is fed back with receiveResult.
 * row builds a fresh row view from the list adapter, and clicking it reaches the listeners the
 * adapter sets on row views.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.bokexia.ui.activity.pay.Coupon_GiftActivity;
import com.wellevex.bokexia.ui.activity.sys.Info_SettingActivity;
import com.wellevex.bokexia.ui.activity.sys.VehicleNo_GetbackMainActivity;
import com.wellevex.bokexia.ui.activity.user.UserCenterActivity;
import com.wellevex.bokexia.ui.activity.user.User_AddVehicleActivity;
import com.wellevex.bokexia.ui.activity.user.User_CarManagementActivity;
import com.wellevex.bokexia.ui.activity.user.User_ChangeVehicleInfoActivity;
import com.wellevex.bokexia.view.BaseHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    /** Job 4: a car added from the car list brings the new-user gift; shared with a number, it shows in that user's list. */
    @Test
    public void anAddedCarSharedWithANumberIsListedForThatUserAsShared() {
        Backend.loggedIn("13920000010");
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // Car management opens from the user centre.
        center.findViewById(R.id.layoutCarManage).performClick();
        ListView cars = Robolectric.buildActivity(User_CarManagementActivity.class, nextStarted()).setup().get()
                .findViewById(R.id.listView);
        Backend.await(() -> cars.getAdapter().getCount() == 2); // header and "添加车牌"
        // Row 1 is the add entry, which is clicked to open the add screen.
        row(cars, 1).performClick();

        Activity add = Robolectric.buildActivity(User_AddVehicleActivity.class, nextStarted()).setup().get();
        ((TextView) add.findViewById(R.id.tvProvince)).setText("沪B");
        ((EditText) add.findViewById(R.id.edtvechicleno)).setText("92010");
        // The province is set as plain text on the field instead of through the picker; submitting
        // registers 沪B92010.
        add.findViewById(R.id.btnnext).performClick();
        Backend.await(add::isFinishing);
        Intent gift = nextStarted(); // opened on top of the car's details
        Intent details = nextStarted();
        // Two screens were started: read from the queue, the gift comes first and the car's
        // details second.
        assertEquals(Coupon_GiftActivity.class.getName(), gift.getComponent().getClassName());

        Activity car = Robolectric.buildActivity(User_ChangeVehicleInfoActivity.class, details).setup().get();
        // Authorising the owner's own number is refused on the screen with a toast.
        authorise(car, "13920000010");
        assertEquals("已授权，不必重复授权", ShadowToast.getTextOfLatestToast()); // the owner's own number
        authorise(car, "13920000011");
        // The authorised number's field appears on the details once the server accepts the second
        // number.
        Backend.await(() -> car.findViewById(R.id.tvmobile) != null);
        assertEquals("13920000011", ((TextView) car.findViewById(R.id.tvmobile)).getText().toString());

        // Logs in as the authorised number; that user's list then holds the header, the shared car
        // and the add entry.
        Backend.loggedIn("13920000011");
        ListView theirs = Robolectric.buildActivity(User_CarManagementActivity.class).setup().get().findViewById(R.id.listView);
        Backend.await(() -> theirs.getAdapter().getCount() == 3);
        assertEquals("沪B92010(共享)", ((TextView) row(theirs, 1).findViewById(R.id.tvvechicle)).getText().toString());
    }

    /** Job 4: a plate held by another is asked back only with the code sent to the phone; a gallery pick with no file is passed over. */
    @Test
    public void aPlateIsAskedBackOnlyWithTheCodeSentToThePhone() throws Exception {
        Backend.loggedIn("13920000020");
        // The retrieval screen is opened directly, with the plate to ask back as its extra.
        Activity back = Robolectric.buildActivity(VehicleNo_GetbackMainActivity.class, new Intent().putExtra("vehicleNo", "沪B92020")).setup().get();
        String mobile = "13920000021"; // the phone to be reached now
        ((EditText) back.findViewById(R.id.edvmobile)).setText(mobile);
        // First comes a gallery pick whose content URI leads to no file, then a pick of a real
        // JPEG that the test writes.
        pick(back, Uri.parse("content://media/external/images/media/1"));
        File photo = File.createTempFile("licence", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(back, Uri.fromFile(photo));
        ((EditText) back.findViewById(R.id.edvVerify)).setText("1234"); // no code was sent
        back.findViewById(R.id.btnYes).performClick();
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(back.isFinishing());

        // Only after a code is requested and typed does the request go through and the screen
        // finish.
        back.findViewById(R.id.btnGetVerityNo).performClick();
        Backend.await(() -> Backend.SERVER.smsCode(mobile) != null);
        ((EditText) back.findViewById(R.id.edvVerify)).setText(Backend.SERVER.smsCode(mobile));
        back.findViewById(R.id.btnYes).performClick();
        Backend.await(back::isFinishing);
        assertEquals("车牌找回请求正在处理中", ShadowToast.getTextOfLatestToast());
    }

    private static void pick(Activity back, Uri image) {
        back.findViewById(R.id.btnAddphoto).performClick();
        // Item 1 of the photo sheet is the gallery, and its result carries the picked image's URI
        // as data.
        Backend.clickSheetItem(1); // 图库
        ShadowActivity.IntentForResult gallery = shadowOf(back).getNextStartedActivityForResult();
        shadowOf(back).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Adds an authorised phone on the car's details, typed on the screen that asks for it. */
    private static void authorise(Activity car, String mobile) {
        car.findViewById(R.id.imgvechiclenoadd).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(car).getNextStartedActivityForResult();
        Activity phone = Robolectric.buildActivity(Info_SettingActivity.class, ask.intent).setup().get();
        ((EditText) phone.findViewById(R.id.info_content)).setText(mobile);
        BaseHeader header = phone.findViewById(R.id.headerContainer);
        header.findViewWithTag(header.rightBtnId).performClick(); // 保存
        shadowOf(car).receiveResult(ask.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns a fresh view from the adapter, not the one on screen; clicks reach only the
     * listeners the adapter sets on it.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
