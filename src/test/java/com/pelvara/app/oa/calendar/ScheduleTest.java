package com.pelvara.app.oa.calendar;

import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.calendar.view.ScheduleItemLayer;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * My calendar: a schedule written on its create screen reaches the server, is counted on its day
 * of the month and listed under it, and its row opens the schedule's detail; a schedule without
 * content is not sent; a picture picked from the album and edited is attached; an invited
 * colleague accepts a schedule on its detail, or refuses one day of a repeating one; my own
 * schedule is deleted from its 更多 menu.
 */
public class ScheduleTest extends AppTest {

    /**
     * Comments are stubbed before anything opens a detail, since the first test ends on the detail
     * screen.
     */
    private void openCreate() {
        host.signIn();
        server.set("comments/list/withLog", "[]");
        host.openLink("qywzk://schedule/list");
        host.tap("#fab");
        assertTrue(host.current() instanceof ScheduleCreateActivity);
    }

    @Test
    public void createdScheduleShowsInTheMonthAndOpensItsDetail() throws Exception {
        openCreate();
        host.type("#et_content", "周会");
        host.type("#note_content", "带上周报");
        // Confirming posts the schedule with the create screen's default times; the test reads
        // startAt back from the body.
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("schedule"));
        assertEquals("周会", body.getString("content"));
        assertEquals("带上周报", body.getString("note"));
        assertTrue(host.takeToasts().contains("日程添加成功"));
        assertTrue(host.current() instanceof ScheduleActivity);

        // The calendar draws its month and its list as layers, which are read here through their
        // managers.
        CalendarView calendar = host.current().findViewById(R.id.calendar_view);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(body.getLong("startAt"));
        MonthLayer month = calendar.getMonthLayerManager().getLayer();
        // The month layer holds a count per day, indexed by year, zero-based month and date of the
        // posted startAt.
        assertEquals(1, month.getData(month.indexOf(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE))));
        ListLayer list = calendar.getListLayerManager().getLayer();
        assertEquals(1, list.getDataList().size());
        // Each row of the list layer is a ScheduleItemLayer that carries its schedule.
        ScheduleItemLayer row = (ScheduleItemLayer) list.getDataList().get(0);
        assertEquals("周会", row.getSchedule().getContent());

        // The row is a layer, not a view that can be tapped by its text, so a touch is sent at the
        // center of its rectangle.
        tap(calendar, row.getBorderRect());
        assertTrue(host.current() instanceof ScheduleDetailActivity);
        assertTrue(host.shows("周会"));
        assertTrue(host.shows("带上周报"));
    }

    @Test
    public void pictureEditedFromTheAlbumIsAttachedToTheSchedule() throws Exception {
        // A single plain 320 by 240 picture in the external camera folder gives the album
        // something to pick.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "a.jpg"));
        openCreate();
        host.type("#et_content", "周会");
        host.tap("图片");
        host.tap("从相册选择");
        host.tap("#child_checkbox 1");
        // The picture gets a text label in the editor, then is sent back to the create screen.
        host.tap("编辑");
        host.tap("#addTextSelect");
        host.type("#addText", "重点");
        host.tap("#addTextSubmit");
        host.tap("#sendPic");
        assertTrue(host.current() instanceof ScheduleCreateActivity);
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("schedule"));
        // The uploaded file's etag is the key that the schedule's attachment URL must end with.
        String key = new JSONObject(server.lastBody("upload")).getJSONObject("file").getString("etag");
        assertEquals(1, body.getJSONArray("attachments").length());
        assertTrue(body.getJSONArray("attachments").getString(0).endsWith("/" + key));
    }

    @Test
    public void scheduleWithoutContentIsNotSent() {
        openCreate();
        host.tap("确定");

        // With no content, nothing is sent to the schedule path and the create screen stays open.
        assertNull(server.lastBody("schedule"));
        assertTrue(host.current() instanceof ScheduleCreateActivity);
    }

    @Test
    public void myOwnScheduleOffersEditAndDelete() throws Exception {
        server.add("schedule", "{\"id\":\"1001\",\"content\":\"周会\",\"startAt\":\"1797670800000\",\"endAt\":\"1797674400000\","
                + "\"createById\":\"1001\",\"createdByIdInfo\":{\"id\":\"1001\",\"fullname\":\"王芳\"},\"isInvited\":0,"
                + "\"inviteStatus\":1,\"invited\":{\"singleInviteItems\":[],\"groupInviteItems\":[],"
                + "\"departmentInviteItems\":[],\"total\":0,\"accepted\":0,\"refused\":0},\"attachments\":[],\"newAttachments\":[]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://schedule/detail?id=1001");
        host.tap("更多");
        host.tap("删除");
        // Delete asks for confirmation, and 删除日程 confirms it.
        host.tap("删除日程");

        List<StandInServer.Request> requests = server.received("schedule/1001");
        // The same path may also have been read to load the detail, so only the last request is
        // checked.
        assertEquals("DELETE", requests.get(requests.size() - 1).method);
    }

    /** A schedule of 李雷's to which I (1001) am invited, not yet answered; "repeat" adds its repeat fields. */
    private void inviteMe(String repeat) {
        // isInvited 1, inviteStatus 0 and an invited block holding 1001 make the viewer an invitee
        // who has not answered. The repeat text is appended inside the JSON object, so it must be
        // empty or begin with a comma.
        server.add("schedule", "{\"id\":\"1000\",\"content\":\"项目评审\",\"startAt\":\"1797670800000\",\"endAt\":\"1797674400000\","
                + "\"createById\":\"1002\",\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},\"isInvited\":1,"
                + "\"inviteStatus\":0,\"loc\":\"三楼会议室\",\"invited\":{\"singleInviteItems\":[1001],\"groupInviteItems\":[],"
                + "\"departmentInviteItems\":[],\"total\":1,\"accepted\":0,\"refused\":0},\"attachments\":[],\"newAttachments\":[]"
                + repeat + "}");
        // Comments are stubbed so that the detail can load its comment list.
        server.set("comments/list/withLog", "[]");
    }

    @Test
    public void invitedColleagueAcceptsTheSchedule() throws Exception {
        inviteMe("");
        host.signIn();
        host.openLink("qywzk://schedule/detail?id=1000");
        assertTrue(host.shows("三楼会议室"));
        assertTrue(host.shows("0/1人已接受"));

        host.tap("接受");

        JSONObject body = new JSONObject(server.lastBody("schedule/1000/invite/accept"));
        // A schedule without a repeat is accepted with acceptStart 0.
        assertEquals(0, body.getInt("acceptStart"));
        assertTrue(host.takeToasts().contains("接受成功"));
        // After answering, the count moves from 0/1 to 1/1 and the comment entry appears.
        assertTrue(host.shows("1/1人已接受"));
        assertTrue(host.shows("写评论"));
    }

    @Test
    public void oneDayOfARepeatingScheduleIsRefused() throws Exception {
        inviteMe(",\"repeatStatus\":1,\"repeatType\":1,\"repeatFrequency\":1,\"repeatEnd\":0");
        host.signIn();
        host.openLink("qywzk://schedule/detail?id=1000");
        host.tap("拒绝");
        // Refusing a repeating schedule asks for a scope; 仅当前日程 refuses this day only, which is
        // sent as refuseType today.
        host.tap("仅当前日程");

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(1797670800000L);
        // refuseStart is local midnight of the schedule's start day: the date fields of
        // 1797670800000 are kept and the time is zeroed, milliseconds included.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        JSONObject body = new JSONObject(server.lastBody("schedule/1000/invite/refuse"));
        assertEquals("today", body.getString("refuseType"));
        assertEquals(day.getTimeInMillis(), body.getLong("refuseStart"));
        assertTrue(host.takeToasts().contains("拒绝成功"));
        assertTrue(host.shows("写评论"));
    }

    /**
     * Sends a down and an up at the same point 50 ms apart through the calendar view's own touch
     * handling. It then lets the host settle so that any screen the tap opens becomes current.
     */
    private void tap(CalendarView view, Rect rect) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        host.settle();
    }
}
