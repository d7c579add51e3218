/*
 * Robolectric tests of the user profile screen, the user-name screen and the portrait flow from
 * gallery through crop. The helpers work the wheel dialogs as a user would. They find the visible
 * WheelViews in the newest dialog, drag each one by a number of items with made-up touch events,
 * and confirm. A save taps btn_next, confirms, and idles so the StandInBand can answer. The tests
 * compare three things: the values the screen's ItemView rows show after a pick, the int array the
 * band receives, and what AppSP stores. A pick alone changes only the row, and AppSP changes only
 * after a save that succeeds.
 */
package com.prilavik.s23plus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavik.band.StandInBand;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.constant.Constant;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.widget.ItemView;
import com.prilavik.s23plus.widget.wheelview.WheelView;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private S23Application mApp;

    @Before
    public void setUp() {
        mApp = TestHost.setUp();
    }

    /** The wheels of the dialog on top, left to right. */
    static List<WheelView> wheels() {
        List<WheelView> found = new ArrayList<WheelView>();
        // Wheels are collected from the decor view of the dialog on top, so a wheel dialog must
        // already be showing.
        collectWheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
        return found;
    }

    private static void collectWheels(View view, List<WheelView> found) {
        // The search is depth first and does not look inside a WheelView. Hidden wheels are
        // skipped, so list positions count only the wheels the user can see.
        if (view instanceof WheelView && view.getVisibility() == View.VISIBLE) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Drags the wheel up by {@code items} items (down when negative), as a finger would. */
    static void turn(WheelView wheel, int items) {
        // The drag assumes five items fill the wheel's height. For a 500-pixel wheel the item
        // height is 100; turning by 2 moves the finger from y 250 to y 50 over 100 ms. A negative
        // count moves it down instead.
        float itemHeight = wheel.getHeight() / 5f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - items * itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - items * itemHeight, 0));
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
    }

    private static String value(Activity screen, int itemId) {
        return ((ItemView) screen.findViewById(itemId)).getValue();
    }

    /**
     * Opens the picker for a row, idles so its dialog appears, and turns wheel i by turns[i].
     * Wheels past the end of turns are left alone. Then it confirms.
     */
    private static void pick(Activity screen, int itemId, int... turns) {
        screen.findViewById(itemId).performClick();
        TestHost.idleFor(100);
        List<WheelView> wheels = wheels();
        for (int i = 0; i < turns.length; i++) {
            turn(wheels.get(i), turns[i]);
        }
        confirm();
    }

    /**
     * The 1500 ms idle gives the band time to answer the confirmed save before the test reads the
     * results.
     */
    private static void saveToBand(Activity screen) {
        screen.findViewById(R.id.btn_next).performClick();
        confirm();
        TestHost.idleFor(1500);
    }

    @Test
    public void profileGoesToTheBandAndIsStoredOnItsAnswer() {
        StandInBand band = new StandInBand();
        TestHost.bindBand(mApp, band);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // From the default profile, one turn of the first wheel gives Female, ten items down on
        // the year wheel gives 1980, ten up on height gives 180 and five down on weight gives 55.
        pick(screen, R.id.iv_sex, 1);
        pick(screen, R.id.iv_birthday, -10);
        pick(screen, R.id.iv_height, 10);
        pick(screen, R.id.iv_weight, -5);
        assertEquals("180cm", value(screen, R.id.iv_height));
        assertEquals("1980/01/01", value(screen, R.id.iv_birthday));
        // Height is still stored as 170 while the row already shows 180, because nothing is stored
        // before the band answers.
        assertEquals("170", String.valueOf(AppSP.getHeight()));

        saveToBand(screen);
        // The age is worked out with the same DateTimeUtils call the app uses, so the expected
        // array does not depend on today's date.
        int age = DateTimeUtils.getAgeFromBirthday("1980/01/01");
        // The band receives sex, age, height in centimetres and weight in kilograms, in that
        // order.
        assertArrayEquals(new int[]{1, age, 180, 55}, band.getUserInfo());
        assertEquals("Female", AppSP.getUserSex());
        assertEquals("1980/01/01", AppSP.getBirthday());
        assertEquals(180, AppSP.getHeight());
        assertEquals(55, AppSP.getWeight());
        // The screen finishes only after a further delay once the save has succeeded.
        TestHost.idleFor(2500);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imperialHeightAndWeightReachTheBandInCentimetresAndKilograms() {
        StandInBand band = new StandInBand();
        TestHost.bindBand(mApp, band);
        // Unit type 2 switches the screen to feet and inches and to pounds before it is built.
        AppSP.setUnitType(2);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The starting value shows a space before "ft", which is absent after a pick below.
        assertEquals("5'6\" ft", value(screen, R.id.iv_height));
        // The height dialog shows two wheels here: one item up on the first takes 5 to 6 and two
        // up on the second takes 6 to 8, which gives 6'8". Ten up on weight gives 142 lbs.
        pick(screen, R.id.iv_height, 1, 2);
        pick(screen, R.id.iv_weight, 10);
        assertEquals("6'8\"ft", value(screen, R.id.iv_height));
        assertEquals("142lbs", value(screen, R.id.iv_weight));

        saveToBand(screen);
        int[] sent = band.getUserInfo();
        // 6'8" is 80 inches, or 203.2 cm, sent as 203; 142 lbs is about 64.4 kg, sent as 64.
        assertEquals(203, sent[2]);
        assertEquals(64, sent[3]);
        // AppSP keeps the imperial values as they were picked, and also the height converted to
        // centimetres.
        assertEquals("6'8\"", AppSP.getBritishHeight());
        assertEquals(142, AppSP.getBritishWeight());
        assertEquals(203, AppSP.getHeight());
    }

    @Test
    public void refusedChoicesLeaveTheStoredProfile() {
        StandInBand band = new StandInBand();
        TestHost.bindBand(mApp, band);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        // Sixty items up on the year wheel from 1990 gives a year after today, so the pick is
        // refused with a toast and the row keeps 1990/01/01.
        pick(screen, R.id.iv_birthday, 60);
        assertEquals(mApp.getString(R.string.illegal_birthday), ShadowToast.getTextOfLatestToast());
        assertEquals("1990/01/01", value(screen, R.id.iv_birthday));

        band.failOnce(0x30);
        pick(screen, R.id.iv_height, 10);
        saveToBand(screen);
        // After the failed answer the band holds no profile, the stored height stays 170, the
        // dialog turns into a failure message and the screen stays open.
        assertNull(band.getUserInfo());
        assertEquals(170, AppSP.getHeight());
        assertEquals(mApp.getString(R.string.save_fail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void profileWithNoBandIsSavedOnThePhone() {
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        pick(screen, R.id.iv_sex, 1);
        pick(screen, R.id.iv_height, 10);
        pick(screen, R.id.iv_weight, -5);
        // With no band bound, btn_next saves at once, with no dialog and no idle time.
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("Female", AppSP.getUserSex());
        assertEquals(180, AppSP.getHeight());
        assertEquals(55, AppSP.getWeight());
        assertEquals(mApp.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    private static void typeName(SettingsUserNameActivity names, String name) {
        ((EditText) names.findViewById(R.id.ed_userName)).setText(name);
        names.findViewById(R.id.toolbar_right_tv).performClick();
    }

    @Test
    public void userNameIsSavedAndShown() {
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        info.get().findViewById(R.id.iv_name).performClick();
        // The profile screen is paused before the name screen opens, so resuming it later makes it
        // show the stored name again.
        info.pause();
        SettingsUserNameActivity names = TestHost.follow(info.get(), SettingsUserNameActivity.class);
        // The leading and trailing spaces are trimmed before the name is checked and saved.
        typeName(names, " Runner_23 ");
        assertTrue(names.isFinishing());
        assertEquals("Runner_23", AppSP.getUserName());
        List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
        assertEquals("_user_info_changed", sent.get(sent.size() - 1).getAction());
        info.resume();
        assertEquals("Runner_23", value(info.get(), R.id.iv_name));
    }

    @Test
    public void refusedUserNamesAreNotSaved() {
        SettingsUserNameActivity names = Robolectric.buildActivity(SettingsUserNameActivity.class).setup().get();
        // Each case pairs an input with the toast it must cause: a blank name, a space inside, a
        // leading underscore, 21 ASCII letters, and a run of non-ASCII characters that is also too
        // long.
        String[][] cases = {
                {"  ", mApp.getString(R.string.hint_username_null)},
                {"run ner", mApp.getString(R.string.hint_Illegal_username)},
                {"_runner", mApp.getString(R.string.hint_Illegal_username)},
                {"abcdefghijklmnopqrstu", mApp.getString(R.string.hint_username_too_long)},
                {"\u8dd1\u8dd1\u8dd1\u8dd1\u8dd1\u8dd1\u8dd1\u8dd1\u8dd1\u8dd1\u8dd1", mApp.getString(R.string.hint_username_too_long)},
        };
        for (String[] c : cases) {
            typeName(names, c[0]);
            // The input is passed as the assertion message, so a failure names the case that
            // broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(mApp.getString(R.string.unKnow), AppSP.getUserName());
            assertFalse(names.isFinishing());
        }
        // None of the refused names may send any broadcast at all.
        assertEquals(0, Shadows.shadowOf(mApp).getBroadcastIntents().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPickThroughTheCropSetsThePortrait() throws Throwable {
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(R.id.iv_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_photo).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // Choosing the gallery starts a GET_CONTENT request for a result, which the test answers
        // itself below.
        Intent pickIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());

        // A 120 by 80 red PNG written to the cache stands as the picked picture. It is wider than
        // it is tall, so the square check at the end shows that the crop did its work.
        File picture = new File(mApp.getCacheDir(), "gallery.png");
        Bitmap source = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadow.receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The picked picture is passed on to the crop screen, and the crop is told to write its
        // output to temp.jpg under Constant.PIC_PATH.
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        Uri output = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Constant.PIC_PATH + "temp.jpg", output.getPath());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // the crop frame is set up and the picture saved on the crop's own threads: Done does
        // nothing until the frame is there, so it is tapped until the crop finishes
        for (int i = 0; i < 500 && !crop.isFinishing(); i++) {
            // The loop stops either when the crop finishes or after 500 tries of about 120 ms
            // each.
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            Thread.sleep(20);
            TestHost.idleFor(100);
        }
        ShadowActivity cropShadow = Shadows.shadowOf(crop);
        assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
        // The crop's own result code and intent are handed back to the profile screen, as the
        // system would do.
        shadow.receiveResult(cropIntent, cropShadow.getResultCode(), cropShadow.getResultIntent());

        assertTrue(AppSP.isSetHeader());
        List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
        assertEquals("_user_info_changed", sent.get(sent.size() - 1).getAction());
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) screen.findViewById(R.id.iv_head)).getDrawable()).getBitmap();
        // The portrait shown must be square, and its centre must still be close to pure red; the
        // margins allow for small colour changes when the image is saved again.
        assertEquals(shown.getWidth(), shown.getHeight());
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.red(centre) > 240 && Color.green(centre) < 16 && Color.blue(centre) < 16);
    }
}
