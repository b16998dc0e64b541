package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.message.MessageService;
import com.wellevex.bokexia.message.MessageThread;
import com.wellevex.bokexia.message.UserMessage;
import com.wellevex.bokexia.ui.activity.MainActivity;
import com.wellevex.bokexia.ui.activity.message.MessageActivity;
import com.wellevex.bokexia.ui.activity.message.Message_SettingActivity;
import com.wellevex.bokexia.view.BaseHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void polledNoticesAreListedDeletedAndTheirSwitchesKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Home starts MessageService on setup. The service is built from that intent so its
        // polling runs inside the test.
        MessageService service = Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().get();
        try {
            // Logging in after the polling has started checks that the polling picks up a user who
            // arrives later.
            Backend.loggedIn("13960000001"); // after home has started the polling
            NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Backend.await(() -> !shadowOf(notices).getAllNotifications().isEmpty());
            // Pausing and resuming home makes it read the unread state again.
            ImageView mine = home.pause().resume().get().findViewById(R.id.myWellevex);
            assertEquals(R.drawable.main_myepark_badge, shadowOf(mine.getDrawable()).getCreatedFromResId()); // unread
            Notification notice = shadowOf(notices).getAllNotifications().get(0);
            Intent open = shadowOf(notice.contentIntent).getSavedIntent();
            assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

            MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
            ViewPager pages = messages.findViewById(R.id.viewpager);
            pages.setCurrentItem(1); // 系统消息
            ListView list = pages.getChildAt(1).findViewById(R.id.messageList);
            // The list has a header row and a footer row, so the count minus 2 is the number of
            // notices.
            assertEquals(2, list.getAdapter().getCount() - 2); // the two notices between header and footer
            BaseHeader header = messages.findViewById(R.id.headerContainer);
            header.findViewWithTag(header.rightOneBtnId).performClick(); // 编辑
            Backend.await(() -> list.getChildAt(1).findViewById(R.id.opt_select).isShown());
            // Row 0 is the header, row 1 the newest notice and row 2 the older one.
            String older = title(list, 2);
            list.getChildAt(1).performClick(); // ticks the newest
            pages.getChildAt(1).findViewById(R.id.opt_delete).performClick();
            // Three rows are left, header, one notice and footer, and the older notice has moved
            // up to row 1.
            Backend.await(() -> list.getAdapter().getCount() == 3 && older.equals(title(list, 1)));

            header.findViewWithTag(header.rightTwoBtnId).performClick();
            Intent settings = shadowOf(app).getNextStartedActivity();
            CompoundButton checkout = Robolectric.buildActivity(Message_SettingActivity.class, settings).setup().get().findViewById(R.id.rg3);
            Backend.await(checkout::isChecked); // on while the server holds no entry for it
            checkout.performClick();
            Backend.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
            // A second settings screen built from the same intent loads from the server again. rg1
            // being checked shows the configs have arrived before rg3 is read.
            Message_SettingActivity again = Robolectric.buildActivity(Message_SettingActivity.class, settings).setup().get();
            Backend.await(((CompoundButton) again.findViewById(R.id.rg1))::isChecked); // the configs are in
            assertFalse(((CompoundButton) again.findViewById(R.id.rg3)).isChecked());
        } finally {
            // Stopped in finally so the polling thread cannot run on into later tests.
            stopPolling(service);
        }
    }

    /** A refresh while rows are ticked (here for a message come in) starts the ticks anew, not on other rows. */
    @Test
    public void aMessageArrivingWhileRowsAreTickedIsNotDeletedForThem() {
        Backend.loggedIn("13960000011");
        stored("1", "较早", "2026-01-01 08:00:00");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewPager pages = messages.findViewById(R.id.viewpager);
        ListView list = pages.getChildAt(0).findViewById(R.id.messageList);
        edit(messages);
        Backend.await(() -> list.getChildAt(1).findViewById(R.id.opt_select).isShown());
        list.getChildAt(1).performClick(); // ticks 较早
        stored("1", "新到", "2026-01-02 08:00:00");
        // This broadcast makes the open list reload with the new message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.wellevex.bokexia.newmessage"));
        // Four rows are header, two messages and footer.
        Backend.await(() -> list.getAdapter().getCount() == 4);
        pages.getChildAt(0).findViewById(R.id.opt_delete).performClick();
        // Row 1 is now the newest message. Had the tick stayed on row 1, the newly arrived message
        // would have been deleted.
        assertEquals("新到", ((UserMessage) list.getAdapter().getItem(1)).getTitle());
    }

    /** A message deleted by a long press takes its tick along, so the ticks stay on their rows. */
    @Test
    public void aLongPressDeleteKeepsTheOtherRowsTicks() {
        Backend.loggedIn("13960000012");
        stored("1", "丙", "2026-01-01 08:00:00");
        stored("1", "乙", "2026-01-02 08:00:00");
        stored("1", "甲", "2026-01-03 08:00:00");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewPager pages = messages.findViewById(R.id.viewpager);
        ListView list = pages.getChildAt(0).findViewById(R.id.messageList);
        edit(messages);
        Backend.await(() -> list.getChildAt(3).findViewById(R.id.opt_select).isShown());
        // The rows are newest first: 1 is 甲, 2 is 乙 and 3 is 丙.
        list.getChildAt(3).performClick(); // ticks 丙
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_pos).performClick(); // 甲 deleted
        pages.getChildAt(0).findViewById(R.id.opt_delete).performClick();
        // 甲 was removed by the long press and 丙 by its tick, leaving header, 乙 and footer.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("乙", ((UserMessage) list.getAdapter().getItem(1)).getTitle());
    }

    /** Recreated (as on a turn of the phone), the screen keeps each tab's kind of message and goes back. */
    @Test
    public void aRecreatedMessageScreenKeepsItsTabsAndGoesBack() {
        Backend.loggedIn("13960000013");
        stored("0", "系统通知", "2026-01-01 08:00:00");
        stored("1", "用户通知", "2026-01-01 09:00:00");
        ActivityController<MessageActivity> shown = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity again = shown.recreate().get();
        ViewPager pages = again.findViewById(R.id.viewpager);
        // Waits until both pages exist and the second page's list shows a row beyond its header.
        Backend.await(() -> pages.getChildCount() == 2 && ((ListView) pages.getChildAt(1).findViewById(R.id.messageList)).getChildCount() > 1);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 2; i++) titles.add(title(pages.getChildAt(i).findViewById(R.id.messageList), 1));
        // Each tab holds one of the two kinds. Which tab shows which is not asserted.
        assertEquals(Set.of("系统通知", "用户通知"), titles);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    private static void stored(String type, String title, String time) {
        UserMessage message = new UserMessage();
        message.setType(type);
        message.setTitle(title);
        message.setContent(title);
        message.setTime(time);
        message.setShow(1);
        // The user id is the account's private key parsed as an int. The login stores that key as
        // digits only.
        message.setUserid(Integer.parseInt(App.getInstance().getAccount().getPrivatekey()));
        // saveThrows makes a failed save fail the test instead of going unnoticed.
        message.saveThrows();
    }

    private static void edit(MessageActivity messages) {
        BaseHeader header = messages.findViewById(R.id.headerContainer);
        header.findViewWithTag(header.rightOneBtnId).performClick(); // 编辑
    }

    private static String title(ListView list, int row) {
        TextView title = list.getChildAt(row).findViewById(R.id.list_title);
        return title.getText().toString();
    }

    /** MessageThread polls until its start flag drops and has no stop of its own. */
    private static void stopPolling(MessageService service) throws Exception {
        // The field names must match MessageService and MessageThread exactly, or this throws
        // NoSuchFieldException.
        java.lang.reflect.Field thread = MessageService.class.getDeclaredField("messageThread");
        thread.setAccessible(true);
        java.lang.reflect.Field start = MessageThread.class.getDeclaredField("start");
        start.setAccessible(true);
        start.setBoolean(thread.get(service), false);
    }
}
