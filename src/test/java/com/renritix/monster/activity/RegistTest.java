/*
 * Drives sign-up end to end under Robolectric. The path runs from the entry screen to
 * RegistActivity for mobile, password and SMS code, then to RegistDoneActivity for nickname and
 * avatar. Results are checked in State's accounts, its TCP registration and login logs, and IM
 * group membership. registScreen and doneScreen chain the screens, so a test calls them in that
 * order: each waits for the next Activity's start Intent through LoginTest.awaitStart and builds
 * the screen from that Intent. Other tests cover server refusals, checks made on the screen, a
 * dropped link, and the avatar pick and crop results.
 */
package com.renritix.monster.activity;

import static com.renritix.monster.activity.LoginTest.awaitStart;
import static com.renritix.monster.activity.LoginTest.newMobile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.TcpProvider;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class RegistTest extends AppTestBase {

    /**
     * Runs before and after each test, so a login left by an earlier test cannot leak into this
     * one, and this test's new account cannot leak into the next.
     */
    @Before
    @After
    public void signedOut() {
        GlobalVariable.getInstance().clearUserinfo();
    }

    /**
     * Casts the found view to EditText, so an id that is absent or not an EditText fails at once
     * instead of typing nowhere.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Entry screen -> btnRegister -> RegistActivity: mobile and password typed, SMS code asked for and answered. */
    private static RegistActivity registScreen(String mobile, String pwd) throws Exception {
        // Starts from the launched entry screen rather than building RegistActivity directly, so
        // the Intent that the register button sends is the one used.
        StartupActivity start = LoginTest.launch();
        start.findViewById(R.id.btnRegister).performClick();
        // awaitStart returns the Intent the button fired; building from it gives RegistActivity
        // whatever extras that Intent carries.
        RegistActivity r = Robolectric.buildActivity(RegistActivity.class, awaitStart(RegistActivity.class)).setup().get();
        type(r, R.id.mobile_editText, mobile);
        type(r, R.id.pwd_editText, pwd);
        Button btnCode = r.findViewById(R.id.btnCode);
        // The toast count is taken before the click, so the wait below needs a new toast and
        // cannot pass on one left from earlier.
        int shown = ShadowToast.shownToastCount();
        btnCode.performClick();
        // The click disables the button at once, before any server answer.
        assertFalse(btnCode.isEnabled());
        // Waits for both a new toast and the countdown suffix on the button label. It therefore
        // also holds in the refused-mobile test, where the toast carries the refusal.
        await(() -> ShadowToast.shownToastCount() > shown && btnCode.getText().toString().endsWith("秒后重新获取"));
        return r;
    }

    /** RegistActivity with the SMS code typed -> toRegistBtn -> RegistDoneActivity with the nickname typed. */
    private static RegistDoneActivity doneScreen(RegistActivity r, String code, String nick) throws Exception {
        // The code goes into RegistActivity's code field; toRegistBtn there moves on to the
        // nickname screen whatever the code is, because the server checks the code only at the
        // final step.
        type(r, R.id.code_editText, code);
        r.findViewById(R.id.toRegistBtn).performClick();
        RegistDoneActivity d = Robolectric.buildActivity(RegistDoneActivity.class, awaitStart(RegistDoneActivity.class))
                .setup().get();
        // The nickname screen reuses the mobile_editText id for its nickname field.
        type(d, R.id.mobile_editText, nick);
        return d;
    }

    /**
     * Writes a w×h JPEG with ImageIO, then stamps EXIF orientation 1 and the width and length
     * tags, so code that reads the file through ExifInterface sees upright, sized metadata. The
     * parent folders are created first because the target may sit in a directory that does not
     * exist yet.
     */
    private static File jpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, w + "");
        exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, h + "");
        exif.saveAttributes();
        return f;
    }

    @Test
    public void signUpRegistersLogsInAndOpensMainTabs() throws Exception {
        String mobile = newMobile();
        RegistActivity r = registScreen(mobile, "secret1");
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // State.smsCode reads the code the server issued for this mobile, so the right code is
        // typed.
        RegistDoneActivity d = doneScreen(r, State.smsCode(mobile), "新朋友");
        // Marks how many registrations were logged before the final tap, so only later ones are
        // searched.
        int sent = State.registrations().size();
        d.findViewById(R.id.toRegistBtn).performClick();
        awaitStart(MainTabActivity.class);
        // RegistDoneActivity finishes itself once the main tabs start.
        assertTrue(d.isFinishing());
        State.Account acc = State.account(mobile);
        assertEquals("新朋友", acc.nickName);
        // The signed-in global user must be the account the server has just created.
        assertEquals(acc.id, GlobalVariable.getInstance().getUserInfo().getAccountID());
        // the TCP registration after sign-up (event 2) carries the new account
        await(() -> State.registrations().subList(sent, State.registrations().size()).stream()
                .anyMatch(m -> m.get("event").equals(2) && m.get("accountID").equals(acc.id)));
        // logged in over TCP and to IM as the new account, as a phone login is: a group it creates holds it
        await(() -> State.tcpLogins().contains(acc.id));
        // createGroup makes the logged-in IM user a member. A group with exactly one member whose
        // user string equals the account id therefore proves the IM login used the new account.
        GoLiveTest.Got<String> group = new GoLiveTest.Got<>();
        TIMGroupManager.getInstance().createGroup("AVChatRoom", new ArrayList<>(), "新朋友", group);
        await(() -> group.value != null);
        GoLiveTest.Got<List<TIMGroupMemberInfo>> members = new GoLiveTest.Got<>();
        TIMGroupManager.getInstance().getGroupMembers(group.value, members);
        await(() -> members.value != null);
        assertEquals(1, members.value.size());
        assertEquals("" + acc.id, members.value.get(0).getUser());
    }

    /**
     * Counts event-2 registrations for acc logged at index from or later; the sublist keeps
     * entries from earlier steps and tests out. equals compares boxed values, so the stored event
     * and accountID must have the same boxed types as 2 and acc.id.
     */
    private static long signUps(int from, State.Account acc) {
        List<Map<String, Object>> l = State.registrations();
        return l.subList(from, l.size()).stream()
                .filter(m -> m.get("event").equals(2) && m.get("accountID").equals(acc.id)).count();
    }

    @Test
    public void aSignUpWhileTheLinkIsDownRegistersTheDeviceOnce() throws Exception {
        String mobile = newMobile();
        RegistDoneActivity d = doneScreen(registScreen(mobile, "secret1"), State.smsCode(mobile), "新朋友");
        int sent = State.registrations().size();
        TcpProvider link = TcpProvider.getInstance();
        // Clearing the connected flag makes the link look down at the moment of the tap.
        link.connected = false;
        d.findViewById(R.id.toRegistBtn).performClick();
        awaitStart(MainTabActivity.class);
        State.Account acc = State.account(mobile);
        // At least one registration for the new account must arrive before the count is watched.
        await(() -> signUps(sent, acc) > 0);
        long before; // until the link is quiet (the IM login reconnects it too) and its answers are handled
        // Samples the count, sleeps and drains the main looper, and repeats until a whole round
        // adds nothing. At that point before holds the settled count.
        do {
            before = signUps(sent, acc);
            Thread.sleep(1500); // the link reads a second after it connects
            shadowOf(Looper.getMainLooper()).idle();
        } while (signUps(sent, acc) != before);
        link.connect(); // the link drops and comes back
        // After the reconnect and one more read period, the count must equal the settled one, so
        // the reconnect sent no second registration for this sign-up.
        await(() -> link.connected);
        Thread.sleep(1500);
        assertEquals(before, signUps(sent, acc));
    }

    @Test
    public void theServerRefusesARegisteredMobileAndAWrongCode() throws Exception {
        String taken = newMobile();
        // The account exists before the screen asks for a code, so the code request is refused.
        // registScreen's toast wait is then met by that refusal.
        State.createAccount(taken, "secret1", null);
        registScreen(taken, "secret1");
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());

        String mobile = newMobile();
        RegistActivity r = registScreen(mobile, "secret1");
        // Picks whichever of two fixed codes differs from the issued one, so the typed code is
        // wrong whatever the server chose. For example, issued 000000 gives 111111, and any other
        // code gives 000000.
        String wrong = State.smsCode(mobile).equals("000000") ? "111111" : "000000";
        doneScreen(r, wrong, "新朋友").findViewById(R.id.toRegistBtn).performClick();
        await(() -> "验证码不匹配".equals(ShadowToast.getTextOfLatestToast()));
        // No account was created for the mobile.
        assertNull(State.account(mobile));
    }

    @Test
    public void aShortPasswordAndAnEmptyNicknameAreRefusedOnTheScreen() throws Exception {
        String mobile = newMobile();
        // Five characters, one below the six-character minimum the toast asks for.
        RegistActivity r = registScreen(mobile, "12345");
        type(r, R.id.code_editText, State.smsCode(mobile));
        r.findViewById(R.id.toRegistBtn).performClick();
        assertEquals("输入6位字符以上的密码", ShadowToast.getTextOfLatestToast());
        // The password refusal stays on screen: no next Activity was started.
        assertNull(shadowOf(r).getNextStartedActivity());

        type(r, R.id.pwd_editText, "secret1");
        // A single space must count as empty, so the nickname is checked after trimming.
        RegistDoneActivity d = doneScreen(r, State.smsCode(mobile), " ");
        d.findViewById(R.id.toRegistBtn).performClick();
        assertEquals("设置你的昵称", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPhotoPickedWhileTheScreenWasMadeAgainIsDropped() throws Exception {
        String mobile = newMobile();
        RegistDoneActivity d = doneScreen(registScreen(mobile, "secret1"), State.smsCode(mobile), "新朋友");
        // The avatar row opens a chooser dialog; item 1 starts the gallery pick
        // (ACTION_GET_CONTENT, as the last test asserts).
        d.findViewById(R.id.uploadAvatarLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        // the system drops the screen while the gallery is open and makes it again for the answer
        destroy(d);
        // A new instance built from the same Intent gets the result, as the system would deliver
        // it after recreating the screen. It holds none of the old instance's pick state and must
        // stay open.
        RegistDoneActivity again = Robolectric.buildActivity(RegistDoneActivity.class, d.getIntent()).setup().get();
        shadowOf(again).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aPickedPictureWithoutAFilePathAsksForAnother() throws Exception {
        String mobile = newMobile();
        RegistDoneActivity d = doneScreen(registScreen(mobile, "secret1"), State.smsCode(mobile), "有头像");
        ShadowActivity screen = shadowOf(d);
        d.findViewById(R.id.uploadAvatarLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // a photo app's provider knows the picture but has no file path for it
        Uri picked = Uri.parse("content://com.example.photos/picture/7");
        // The resolver's cursor for this URI has a row but returns null for every column, so the
        // lookup for a file path finds none.
        shadowOf(d.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToNext() { return true; }
            public String getString(int column) { return null; }
            public void deactivate() { }
            public void close() { }
        });
        // receiveResult matches the pending request by its Intent and hands the picked URI to
        // onActivityResult.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(d.getString(R.string.crop_photo_fail), ShadowToast.getTextOfLatestToast());
        // After the failure toast, the gallery is asked again for another picture.
        assertEquals(Intent.ACTION_GET_CONTENT, screen.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aPickedAvatarBecomesTheNewAccountsAvatar() throws Exception {
        String mobile = newMobile();
        RegistActivity r = registScreen(mobile, "secret1");
        RegistDoneActivity d = doneScreen(r, State.smsCode(mobile), "有头像");
        ShadowActivity screen = shadowOf(d);

        d.findViewById(R.id.uploadAvatarLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A 320×240 photo in external storage, handed back as a file URI.
        File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg"), 320, 240);
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the crop screen writes its square where it is asked to, then answers
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        // The started Intent wraps the crop request in its EXTRA_INTENT extra; that request's data
        // must be the picked photo.
        Intent cropRequest = crop.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(photo), cropRequest.getData());
        // Writes a 180×180 square to the output URI that the crop request named, as a crop app
        // would.
        File cropped = jpeg(new File(((Uri) cropRequest.getParcelableExtra("output")).getPath()), 180, 180);
        // The crop answer carries no data, so the screen must read the file from the output path
        // it chose itself.
        screen.receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Runs half a second of posted main-looper work, so the cropped file is taken up before
        // the sign-up tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        d.findViewById(R.id.toRegistBtn).performClick();
        awaitStart(MainTabActivity.class);
        State.Account acc = State.account(mobile);
        // The server stored an avatar and serves back exactly the cropped file's bytes, so the
        // upload sent the 180×180 crop and not the 320×240 photo.
        assertTrue(acc.avatarID != 0);
        try (InputStream in = new URL(acc.avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
    }
}
