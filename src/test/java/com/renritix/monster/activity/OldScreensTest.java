/*
 * Exercises older screens end to end: going live from the camera tab, the camera preview and tilt
 * sensor, the live view of a room, the photo posting steps, the main room list with its paging,
 * and the version check with its download. Tests create accounts and rooms in State and sign in
 * through LoginTest.logInFromStart or AvActivityTest.signIn. They chain screens by taking each
 * started Intent and building the next activity from it. Asynchronous answers are awaited, and
 * idle() drains the main looper where a step only posts work. Tests that count rooms call
 * State.reset first, so the list holds only the rooms they create.
 */
package com.renritix.monster.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.MyApplication;
import com.renritix.monster.avsdk.activity.AvActivity;
import com.renritix.monster.avsdk.activity.AvActivityTest;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.bean.Customer;
import com.renritix.monster.service.UpgradeHandler;
import com.renritix.monster.service.UpgradeService;
import com.renritix.monster.task.UpgradeTask;
import com.renritix.monster.view.PullImageToRefreshListView;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends AppTestBase {

    private static void idle() {
        // Runs everything queued on the main looper, so posted UI work has happened before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goLiveTabShootsCreatesTheRoomAndOpensTheHostsAvRoom() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        State.Account me = State.createAccount(LoginTest.newMobile(), "secret1", "老版主播");
        LoginTest.logInFromStart(me.mobile, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The video tab opens CameraActivity rather than switching a page in place.
        main.findViewById(R.id.vedioPage).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        SurfaceView preview = camera.findViewById(R.id.sv_camera);
        // The fake holder does not report surface creation on its own. Firing surfaceCreated on
        // every registered callback lets the camera preview start.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(preview.getHolder());
        // The progress view turns invisible once the camera is ready to shoot.
        await(() -> camera.findViewById(R.id.camProgress).getVisibility() == View.INVISIBLE);
        ((EditText) camera.findViewById(R.id.liveRoomNameEdit)).setText("清晨直播");
        camera.findViewById(R.id.startToLiveBtn).performClick();
        // The room is created before AvPrepareActivity starts, so the start is awaited rather than
        // read at once. The camera screen finishes itself along the way.
        next = LoginTest.awaitStart(AvPrepareActivity.class);
        assertTrue(camera.isFinishing());
        // The stream ID names an IM group. Querying its members confirms the host was put in it,
        // as the first member, under the account id as a string.
        String group = next.getStringExtra("room_streamID");
        GoLiveTest.Got<List<TIMGroupMemberInfo>> members = new GoLiveTest.Got<>();
        TIMGroupManager.getInstance().getGroupMembers(group, members);
        await(() -> members.value != null);
        assertEquals("" + me.id, members.value.get(0).getUser());

        AvPrepareActivity prepare = Robolectric.buildActivity(AvPrepareActivity.class, next).setup().get();
        // AvPrepareActivity finishes itself during setup and only forwards to AvActivity.
        assertTrue(prepare.isFinishing());
        next = shadowOf(prepare).getNextStartedActivity();
        assertEquals(AvActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AvActivity> av = Robolectric.buildActivity(AvActivity.class, next).setup();
        // The server's room, found by the id passed on, must hold the typed title, the group as
        // stream ID and this user as host.
        State.Room room = State.room(next.getIntExtra("roomID", 0));
        assertEquals("清晨直播", room.title);
        assertEquals(group, room.streamID);
        assertEquals(me.id, room.hostID);
        // as host: the shot becomes the room's cover and the camera comes on
        await(() -> State.room(room.id).coverID != 0);
        GoLiveTest.later(1000);
        await(() -> ((MyApplication) av.get().getApplication()).getQavsdkControl().getIsEnableCamera());
        av.destroy();
    }

    @Test
    public void cameraPreviewKeepsItsTurnedShapeAndTheTiltSensorStopsWithTheScreen() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so the camera screen has a tilt sensor to listen to; the
        // check below expects one listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
        SurfaceView preview = c.get().findViewById(R.id.sv_camera);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(preview.getHolder());
        await(() -> c.get().findViewById(R.id.camProgress).getVisibility() == View.INVISIBLE);
        // shown turned by 90 degrees in portrait: as wide as the preview is high, at the screen's height
        Camera.Size size = ReflectionHelpers.<Camera>getField(c.get(), "camera").getParameters().getPreviewSize();
        int screenH = c.get().getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenH * size.height / size.width, preview.getLayoutParams().width);
        SensorManager own = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
        // Exactly one listener is registered while the screen is open, and none remain after it is
        // closed and destroyed.
        assertEquals(1, shadowOf(own).getListeners().size());
        c.get().findViewById(R.id.closeCameraImg).performClick();
        destroy(c.get());
        assertTrue(shadowOf(own).getListeners().isEmpty());
    }

    @Test
    public void liveViewShowsRoomFromServerAndFollowsHost() throws Exception {
        State.Account host = State.createAccount("13800001301", "secret1", "主播阿青");
        State.Room room = State.createRoom(host.id, "山顶日出", "lv-group");
        room.likeCount = 12;
        room.isDone = "1"; // an ended room: the screen stays on it
        // A viewer, distinct from the host, is signed in so the follow is recorded between two
        // accounts.
        State.Account me = AvActivityTest.signIn("13800001302", "观众阿白");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveViewActivity.class)
                .putExtra("roomID", room.id).putExtra("room_streamID", room.streamID).putExtra("room_isDone", "1")
                .putExtra("room_avatar", "").putExtra("room_nickName", host.nickName);
        LiveViewActivity a = Robolectric.buildActivity(LiveViewActivity.class, intent).setup().get();
        TextView title = a.findViewById(R.id.roomNameTxt);
        // The title, like the like count, comes from the server's answer, so it is awaited. The
        // host's name is already in place from the Intent.
        await(() -> "山顶日出".equals(title.getText().toString()));
        assertEquals("12", ((TextView) a.findViewById(R.id.likeViewer_CountTxt)).getText().toString());
        assertEquals("主播阿青", ((TextView) a.findViewById(R.id.userViewerNameTxt)).getText().toString());

        a.findViewById(R.id.tofollowViewer_AddImg).performClick();
        // The follow is recorded in State for this viewer and host.
        await(() -> State.follows(me.id, host.id));
        a.findViewById(R.id.viewer_closeCameraimg).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void liveViewOfARoomGoneFromTheServerSaysSoOnFollow() throws Exception {
        AvActivityTest.signIn("13800001303", "观众阿紫");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveViewActivity.class)
                .putExtra("roomID", 999999).putExtra("room_isDone", "0").putExtra("room_nickName", "主播");
        // Uses room 999999, which this test never creates. The follow is clicked before the answer
        // about the room arrives, and the wait ends on any toast; the test only requires that none
        // of this crashes.
        HotListTest.noCrash(() -> {
            LiveViewActivity a = Robolectric.buildActivity(LiveViewActivity.class, intent).setup().get();
            a.findViewById(R.id.tofollowViewer_AddImg).performClick(); // before the answer that there is no such room
            await(() -> ShadowToast.getLatestToast() != null);
        });
    }

    @Test
    public void liveViewEntersTheLiveRoomAsViewer() throws Exception {
        State.Account host = State.createAccount(LoginTest.newMobile(), "secret1", "主播阿蓝");
        State.Room room = State.createRoom(host.id, "湖边夜钓", "lv-enter-group");
        room.likeCount = 7;
        room.viewCount = 3;
        State.Account me = State.createAccount(LoginTest.newMobile(), "secret1", "观众阿绿");
        // The viewer already follows the host, so the room is handed on with room_isFollow set to
        // 1.
        State.follow(me.id, host.id);
        LoginTest.logInFromStart(me.mobile, "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveViewActivity.class)
                .putExtra("roomID", room.id).putExtra("room_streamID", room.streamID).putExtra("room_isDone", "0")
                .putExtra("room_avatar", "").putExtra("room_nickName", host.nickName);
        // With room_isDone "0" the live view does not stay: it starts AvActivity as a viewer and
        // finishes itself.
        LiveViewActivity a = Robolectric.buildActivity(LiveViewActivity.class, intent).setup().get();
        Intent av = LoginTest.awaitStart(AvActivity.class);
        // Expected, in order: stream, room id, title, host id as identifier, own id as
        // selfIdentifier, host nickname, follow flag 1, and the 7 likes and 3 views set above.
        assertEquals(List.of(room.streamID, room.id, "湖边夜钓", "" + host.id, "" + me.id, "主播阿蓝", 1, 7, 3),
                List.of(av.getStringExtra("room_streamID"), av.getIntExtra("roomID", 0),
                        av.getStringExtra("roomTitle"), av.getStringExtra("identifier"),
                        av.getStringExtra("selfIdentifier"), av.getStringExtra("room_nickName"),
                        av.getIntExtra("room_isFollow", 0), av.getIntExtra("room_likeCount", 0),
                        av.getIntExtra("room_viewCount", 0)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void postScreensPickPhotoAndStepToDone() {
        PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
        // Adding a photo asks the system for any image through ACTION_GET_CONTENT.
        post.findViewById(R.id.add_PhotoImg).performClick();
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The right title-bar button goes on to PostUActivity. Its done button leads to
        // PostDoneActivity, whose left button closes it.
        post.findViewById(R.id.titlebar_right_tv).performClick();
        Intent next = shadowOf(post).getNextStartedActivity();
        assertEquals(PostUActivity.class.getName(), next.getComponent().getClassName());
        PostUActivity u = Robolectric.buildActivity(PostUActivity.class, next).setup().get();
        u.findViewById(R.id.postDoneBtn).performClick();
        next = shadowOf(u).getNextStartedActivity();
        assertEquals(PostDoneActivity.class.getName(), next.getComponent().getClassName());
        PostDoneActivity done = Robolectric.buildActivity(PostDoneActivity.class, next).setup().get();
        done.findViewById(R.id.titlebar_left_tv).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void mainActivityListsTheOnlyHotRoomAndOpensIt() throws Exception {
        // Resetting State leaves this room as the only one, so the list count of 1 is exact.
        State.reset();
        State.Account host = State.createAccount("13800001401", "secret1", "主播小林");
        State.Room room = State.createRoom(host.id, "独家直播", "main-group");
        AvActivityTest.signIn("13800001402", "观众小周");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = a.findViewById(R.id.bd_pullToRefreshListView);
        // The list wraps its room adapter with headers, so rooms are counted on the wrapped
        // adapter.
        await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        // List positions count header views first, so the first room sits at the header count.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(room.id, detail.getIntExtra("roomID", 0));
    }

    @Test
    public void mainActivityPagesKeepsARefreshFromAPageAskedForMeanwhileAndItsHeaderOpensNothing() throws Exception {
        // 21 rooms against a page of 20 leave one room for the next page.
        State.reset();
        State.Account host = State.createAccount("13800001403", "secret1", "主播老王");
        for (int i = 1; i <= 21; i++)
            State.createRoom(host.id, "房间" + i, "main-page-" + i);
        AvActivityTest.signIn("13800001404", "观众老李");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullImageToRefreshListView list = a.findViewById(R.id.bd_pullToRefreshListView);
        ListAdapter rooms = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> rooms.getCount() == 20);
        // A 22nd room is added after the first page has loaded, so only a refresh can show it at
        // the top.
        State.createRoom(host.id, "房间22", "main-page-22");
        list.startForRefresh();
        // The last list item is clicked right after the refresh starts, asking for the next page
        // before the refresh answers.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // before the refresh's answer
        // The refresh wins: the list holds 20 rooms with the newest room first, and the page asked
        // for meanwhile was not appended to it.
        await(() -> rooms.getCount() == 20 && "房间22".equals(((TextView) rooms.getView(0, null, list).findViewById(R.id.contentTxt)).getText().toString()));
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // Asking for the next page again adds the remaining 2 of 22 rooms to the 20 shown.
        await(() -> rooms.getCount() == 22);
        // Position 0 is a header view, and clicking it opens no screen.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void versionCheckFindsNewerVersionAndDownloadsIt() throws Exception {
        Intent main = LoginTest.logInFromStart(State.createAccount(LoginTest.newMobile(), "secret1", null).mobile, "secret1");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        // Runs the version check directly for a logged-in user on the main tabs.
        new UpgradeTask(tabs, new UpgradeHandler(tabs), 0).execute();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(R.string.upgrade_Reminder), shadowOf(prompt).getTitle().toString());

        // The neutral button of the upgrade prompt starts UpgradeService with the package URL.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        List<Intent> started = shadowOf(tabs).getAllStartedServices();
        Intent upgrade = started.get(started.size() - 1);
        assertEquals(UpgradeService.class.getName(), upgrade.getComponent().getClassName());
        // The URL extra is trimmed before use. The same bytes are then fetched directly so the
        // saved file can be compared with them.
        String url = upgrade.getStringExtra("updatepackage").trim();
        byte[] served = new URL(url).openStream().readAllBytes();
        // Starts the service by hand with flags 0 and start id 1, as the system would after
        // startService.
        Robolectric.buildService(UpgradeService.class, upgrade).create().startCommand(0, 1);
        // The file is saved under LOCAL_APK_PATH, named after the last path segment of the URL.
        File saved = new File(new File(Customer.LOCAL_APK_PATH), url.substring(url.lastIndexOf('/') + 1));
        // The download runs asynchronously, so the test waits until the full length is on disk
        // before comparing the bytes.
        await(() -> saved.length() == served.length);
        idle();
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        // Finishing the download starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
