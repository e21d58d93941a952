/*
 * Robolectric tests that drive the user screens (another user's profile, the in-room user card,
 * the fans and follows lists, profile editing and a user's lives list) against the in-process stub
 * server held in State. The helpers create accounts with fresh mobiles and build the UserInfo that
 * a screen reads from its "userinfo" extra. They also install a signed-in user in GlobalVariable,
 * so each test signs in before it opens a screen. Screens load asynchronously, so checks wait with
 * await until the expected view text appears, then compare both the views and the server's
 * records. List sizes are counted in data rows, without header and footer views.
 */
package com.renritix.monster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.player.VideoPlayerActivity;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.view.PullImageToRefreshListView;
import com.renritix.monster.view.TitleBar;
import com.renritix.monster.view.UserMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest extends AppTestBase {

    /**
     * The counter is seeded from the clock so mobiles differ between runs, and each account() call
     * takes the next value.
     */
    private static int next = (int) (System.nanoTime() % 1_000_000);

    /** An account with a fresh mobile and the password "secret1". */
    static State.Account account(String nick) {
        // Prefixes "137" to the counter zero-padded to eight digits, so next = 42 gives the mobile
        // 13700000042.
        return State.createAccount(String.format("137%08d", next++), "secret1", nick);
    }

    /** A user as a list row or room hands it to the next screen: id and nickname. */
    static UserInfo user(State.Account a) {
        // Only the id and nickname are set, and the nickname is null for accounts created without
        // one.
        Map<String, String> m = new HashMap<>();
        m.put("accountID", "" + a.id);
        m.put("nickName", a.nickName);
        UserInfo u = new UserInfo();
        u.setMap(m);
        return u;
    }

    /** Signed in as the app keeps its user after a login. */
    static State.Account signIn(State.Account a) {
        UserInfo u = user(a);
        // Starts from the map that user(a) built, so the token and mobile join the id and nickname
        // rather than replacing them.
        Map<String, String> m = u.toMap();
        m.put("token", a.token);
        m.put("mobile", a.mobile);
        u.setMap(m);
        // Clears whatever user an earlier test left before storing this one.
        GlobalVariable.getInstance().clearUserinfo();
        GlobalVariable.getInstance().setUserInfo(u);
        return a;
    }

    static State.Account signIn() {
        return signIn(account(null));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return text(a.findViewById(R.id.common_title_bar), TitleBar.ID_TITLE);
    }

    private static int rows(ListView l) {
        // The adapter count includes header and footer views, so subtracting them leaves only data
        // rows. For example, one header, one footer and 20 users give an adapter count of 22, and
        // this returns 20.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The load-more footer, tapped as the user does; false when it no longer loads. */
    private static boolean tapFooter(ListView l) {
        // Takes the last adapter position as the footer and builds a fresh view for it.
        View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
        // The && short-circuits, so a footer without a click listener returns false without being
        // clicked.
        return footer.hasOnClickListeners() && footer.performClick();
    }

    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // Fails the assertion when the last activity the screen started is of another class.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Builds the next screen from the very intent that was started, so it receives the extras
        // the app sent.
        return Robolectric.buildActivity(c, i).setup().visible().get();
    }

    @Test
    public void profileOfAnotherUserShowsThemAndFollowsOnTheServer() throws Exception {
        // Signs in a separate account, so the profile opened below belongs to another user.
        signIn();
        State.Account alice = account("Alice");
        // One existing fan makes the fan count start at "1".
        State.Account fan = account(null);
        State.follow(fan.id, alice.id);
        // The description is changed on the server's account only, so it can reach the screen only
        // through the server.
        alice.description = "hello from Alice";
        Intent i = new Intent().putExtra("userinfo", user(alice));
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class, i).setup();
        UserInfoActivity a = c.get();
        // Waits for the description because it arrives asynchronously; the fan count and button
        // label are then checked without waiting again.
        await(() -> "hello from Alice".equals(text(a.getWindow().getDecorView(), R.id.textDesrcipt)));
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.textFans));
        assertEquals("关注", text(a.getWindow().getDecorView(), R.id.btnEdit));

        // The first tap follows the user and flips the button's label.
        a.findViewById(R.id.btnEdit).performClick();
        await(() -> "取消关注".equals(text(a.getWindow().getDecorView(), R.id.btnEdit)));
        // Pausing and resuming makes the screen load the counts again, and the signed-in follower
        // raises the fan count to 2.
        c.pause().resume();
        await(() -> "2".equals(text(a.getWindow().getDecorView(), R.id.textFans)));

        // A second tap unfollows the user, and after the next resume the count falls back to 1.
        a.findViewById(R.id.btnEdit).performClick();
        await(() -> "关注".equals(text(a.getWindow().getDecorView(), R.id.btnEdit)));
        c.pause().resume();
        await(() -> "1".equals(text(a.getWindow().getDecorView(), R.id.textFans)));
    }

    @Test
    public void userCardInARoomShowsTheUserAndFollows() throws Exception {
        State.Account me = signIn(), host = account("Host");
        host.description = "live now";
        // A bare Activity serves only as the context the card is built in.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        UserMenuView card = new UserMenuView(room, Robolectric.buildAttributeSet().build());
        card.setUserInfo(user(host));
        // The card shows the nickname and the description joined as "Host : live now".
        await(() -> text(card, R.id.textDesrcipt).equals("Host : live now"));
        // The follow button is shown for a user who is not the signed-in one.
        assertEquals(View.VISIBLE, card.btnEdit.getVisibility());
        card.btnEdit.performClick();
        await(() -> "取消关注".equals(card.btnEdit.getText().toString()));
        // Handing the card the same user again makes it reload, so the fan count now includes the
        // follow just made.
        card.setUserInfo(user(host));
        await(() -> "1".equals(text(card, R.id.textFans)));

        card.setUserInfo(user(me));
        // For the signed-in user the follow button is hidden at once, with no wait.
        assertEquals(View.INVISIBLE, card.btnEdit.getVisibility());
    }

    @Test
    public void fansAndFollowsListsPageToTheEnd() throws Exception {
        signIn();
        State.Account star = account("Star");
        // 21 fans fill one page of 20 and leave one row for a second page.
        for (int k = 0; k < 21; k++)
            State.follow(account(null).id, star.id);
        // The star follows exactly one account, so the follows list has a single row.
        State.follow(star.id, account("Friend").id);
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("userinfo", user(star))).setup().get();

        profile.findViewById(R.id.l2).performClick();
        FansActivity fans = next(profile, FansActivity.class);
        assertEquals("粉丝", title(fans));
        ListView list = fans.findViewById(R.id.bd_pullToRefreshListView);
        await(() -> rows(list) == 20);
        // Tapping the footer loads the 21st row; after that short page the footer no longer has a
        // listener, so a second tap returns false.
        assertTrue(tapFooter(list));
        await(() -> rows(list) == 21);
        assertFalse(tapFooter(list));

        // The same profile opens the follows list; the title tells the two lists apart.
        profile.findViewById(R.id.l1).performClick();
        FansActivity follows = next(profile, FansActivity.class);
        assertEquals("关注", title(follows));
        ListView list2 = follows.findViewById(R.id.bd_pullToRefreshListView);
        await(() -> rows(list2) == 1);
        // Position 1 skips the header row and gives the first user.
        View row = list2.getAdapter().getView(1, null, list2);
        assertEquals("Friend", text(row, R.id.tofollowNameText));
    }

    @Test
    public void loadingMoreAfterOneUserDoesNotRepeatHim() throws Exception {
        signIn();
        State.Account star = account(null);
        // A single fan makes the first page shorter than a full page.
        State.follow(account(null).id, star.id);
        FansActivity fans = Robolectric.buildActivity(FansActivity.class,
                new Intent().putExtra("userinfo", user(star)).putExtra("type", FansActivity.FANS_TYPE)).setup().get();
        ListView list = fans.findViewById(R.id.bd_pullToRefreshListView);
        await(() -> rows(list) == 1);
        // Calls load-more directly rather than through the footer, to check that the one user is
        // not appended a second time.
        fans.onLoadMore();
        // Waits for the screen's task to finish, because the row count only settles then.
        await(() -> fans.task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(1, rows(list));
    }

    @Test
    public void loadingMoreAgainBeforeThePageCameAddsItOnce() throws Exception {
        signIn();
        State.Account star = account(null);
        // 25 fans give a first page of 20 and a second page of 5.
        for (int k = 0; k < 25; k++)
            State.follow(account(null).id, star.id);
        FansActivity fans = Robolectric.buildActivity(FansActivity.class,
                new Intent().putExtra("userinfo", user(star)).putExtra("type", FansActivity.FANS_TYPE)).setup().get();
        ListView list = fans.findViewById(R.id.bd_pullToRefreshListView);
        await(() -> rows(list) == 20);
        // Records the AsyncTask pool's completed count, so the loop below can tell when the first
        // load-more has started or finished.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        fans.onLoadMore();
        // The loop makes sure the second call below overlaps the first request instead of
        // following it.
        while (tasks.getActiveCount() == 0 && tasks.getCompletedTaskCount() == done)
            Thread.yield(); // the first request is on its way
        fans.onLoadMore();
        await(() -> fans.task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // Both calls were made, yet the list must hold 25 rows, not 30.
        assertEquals(25, rows(list));
    }

    /**
     * Clicks a row and returns the latest dialog Robolectric recorded, which the click is expected
     * to open.
     */
    private static Dialog openDialog(Activity a, int row) {
        a.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void editProfileSavesDialogChoicesAndAPickedAvatar() throws Exception {
        State.Account me = signIn();
        Intent i = new Intent().putExtra("userinfo", GlobalVariable.getInstance().getUserInfo());
        ActivityController<EditMyselfActivity> c = Robolectric.buildActivity(EditMyselfActivity.class, i).setup();
        EditMyselfActivity a = c.get();
        // The mobile shown is the one stored by signIn.
        assertEquals(me.mobile, text(a.getWindow().getDecorView(), R.id.edit_myself_phone_tv));
        ((TextView) a.findViewById(R.id.edit_myself_username_tv)).setText("New Nick");

        Dialog sex = openDialog(a, R.id.edit_myself_sex_ly);
        // Picking radio_man and confirming shows one label on the screen and is saved on the
        // server as gender 1.
        sex.findViewById(R.id.radio_man).performClick();
        sex.findViewById(R.id.btn_sex_sure).performClick();
        Dialog birth = openDialog(a, R.id.edit_myself_birthday_ly);
        ((NumberPicker) birth.findViewById(R.id.wv_birth_year)).setValue(2000);
        ((NumberPicker) birth.findViewById(R.id.wv_birth_month)).setValue(2);
        ((NumberPicker) birth.findViewById(R.id.wv_birth_day)).setValue(29);
        birth.findViewById(R.id.btn_myinfo_sure).performClick();
        Dialog sign = openDialog(a, R.id.edit_myself_sign_ly);
        ((TextView) sign.findViewById(R.id.compile_signature_et)).setText("  my motto ");
        sign.findViewById(R.id.btn_signature_sure).performClick();
        assertEquals("男", text(a.getWindow().getDecorView(), R.id.edit_myself_sex_tv));
        assertEquals("2000-2-29", text(a.getWindow().getDecorView(), R.id.edit_myself_birthday_tv));

        a.findViewById(R.id.edit_myself_photo_ly).performClick();
        // Item 1 of the photo chooser opens a gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns a content URI as the picked image, after which the screen asks for a crop.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's "output" extra names the file the screen reads back, so an 8x8 PNG is written
        // there as the crop's result.
        File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        // The upload count taken here is the index the avatar upload will get.
        int uploads = State.uploads().size();
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        await(() -> ReflectionHelpers.<Integer>getField(a, "mAvatarID") != 0); // the upload's reply is in
        State.Upload avatar = State.uploads().get(uploads);
        // The uploaded bytes must match the cropped file exactly.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(out.toPath()), avatar.data));

        // The title bar's right button saves, and the screen finishes once saving is done.
        a.findViewById(TitleBar.ID_RIGHT).performClick();
        await(a::isFinishing);
        // Reads the server's account rather than the screen, to prove every field was sent.
        State.Account saved = State.account(me.id);
        assertEquals("New Nick", saved.nickName);
        assertEquals(1, saved.gender);
        assertEquals("2000-2-29", saved.birthday);
        assertEquals("my motto", saved.description);
        assertEquals(avatar.id, saved.avatarID);
        assertEquals(avatar.path, saved.avatar);
        // Destroys the first screen so the second one can only show what was stored.
        c.destroy();

        // A fresh screen built from the stored user shows the edits, so saving also updated
        // GlobalVariable.
        EditMyselfActivity again = Robolectric.buildActivity(EditMyselfActivity.class,
                new Intent().putExtra("userinfo", GlobalVariable.getInstance().getUserInfo())).setup().get();
        View v = again.getWindow().getDecorView();
        assertEquals("New Nick", text(v, R.id.edit_myself_username_tv));
        assertEquals("男", text(v, R.id.edit_myself_sex_tv));
        assertEquals("2000-2-29", text(v, R.id.edit_myself_birthday_tv));
        assertEquals("my motto", text(v, R.id.edit_myself_sign_tv));
        assertEquals(avatar.path, GlobalVariable.getInstance().getUserInfo().getAvatar());
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        // The nickname "Keep" lets the last check confirm that the server's value was left
        // untouched.
        State.Account me = signIn(account("Keep"));
        EditMyselfActivity a = Robolectric.buildActivity(EditMyselfActivity.class,
                new Intent().putExtra("userinfo", GlobalVariable.getInstance().getUserInfo())).setup().get();
        ((TextView) a.findViewById(R.id.edit_myself_username_tv)).setText("");
        a.findViewById(TitleBar.ID_RIGHT).performClick();
        // The toast is checked without waiting, so the refusal happens during the click itself;
        // the screen stays open.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("Keep", State.account(me.id).nickName);
    }

    /**
     * Drags down at x = 100 from y = 20 to y = 600: a DOWN at 20, MOVEs at 20, 200, 400 and 600
     * with event times offset by the same number of milliseconds, then an UP at 600 after 700 ms.
     */
    private static void pullDown(ListView l) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {20, 200, 400, 600};
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int y : ys)
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void aUsersLivesRefreshPageAndOpenARoom() throws Exception {
        State.Account me = signIn(), host = account("Host");
        // 21 rooms fill a page of 20 and leave one for the next page; the list shows the newest
        // first, so row 1 is "live 21".
        for (int k = 1; k <= 21; k++)
            State.createRoom(host.id, "live " + k, "@TGS#" + k);
        UserLiveActivity lives = Robolectric.buildActivity(UserLiveActivity.class,
                new Intent().putExtra("userinfo", user(host))).setup().visible().get();
        ListView list = lives.findViewById(R.id.bd_pullToRefreshListView);
        await(() -> rows(list) == 20);
        assertEquals("live 21", text(list.getAdapter().getView(1, null, list), R.id.contentTxt));
        assertTrue(tapFooter(list));
        await(() -> rows(list) == 21);

        // After a new room is added, the pull-down refresh returns to a single first page of 20
        // rows with "live 22" on top.
        State.createRoom(host.id, "live 22", "@TGS#22");
        pullDown(list);
        await(() -> rows(list) == 20 && "live 22".equals(text(list.getAdapter().getView(1, null, list), R.id.contentTxt)));

        // Row 2 now holds "live 21", and tapping its picture opens the video player with that room
        // parcelled under "room".
        list.getAdapter().getView(2, null, list).findViewById(R.id.contentPicImg).performClick();
        Intent play = shadowOf(lives).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("live 21", ((Room) play.getParcelableExtra("room")).getTitle());

        State.follow(me.id, host.id);
        // With type 1 and no user extra, the screen lists lives of hosts the signed-in user
        // follows, and each row carries the host's name.
        UserLiveActivity followed = Robolectric.buildActivity(UserLiveActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        ListView list2 = followed.findViewById(R.id.bd_pullToRefreshListView);
        await(() -> rows(list2) == 20);
        assertEquals("Host", text(list2.getAdapter().getView(1, null, list2), R.id.userNameTxt));
    }

    @Test
    public void followedLivesRefreshedToNoneOrRefusedStopRefreshing() throws Exception {
        State.Account me = signIn(), host = account("Once");
        State.createRoom(host.id, "only live", "@TGS#once");
        State.follow(me.id, host.id);
        UserLiveActivity lives = Robolectric.buildActivity(UserLiveActivity.class,
                new Intent().putExtra("type", 1)).setup().visible().get();
        PullImageToRefreshListView list = lives.findViewById(R.id.bd_pullToRefreshListView);
        // Also waits for the row's view to be laid out inside the list, so its removal can be
        // checked below.
        await(() -> rows(list) == 1 && list.findViewById(R.id.contentTxt) != null); // its row is shown
        new HotRoomHttp(lives).doFollowUser(host.id, 1); // unfollowed elsewhere
        pullDown(list);
        // After the refresh the list is empty, the refresh flag is cleared and no row view is
        // left.
        await(() -> rows(list) == 0 && !list.mPullRefreshing && list.findViewById(R.id.contentTxt) == null);

        // Changing the token on the server makes the stored token stale, so the next refresh is
        // refused with a toast and must still clear the refresh flag.
        me.token = "reissued";
        pullDown(list);
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.mPullRefreshing);
    }
}
