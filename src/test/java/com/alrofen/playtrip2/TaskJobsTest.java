/*
 * Checks the main screen's task list and the screens and actions its rows lead to, against the
 * backend's seeded tasks. row finds a task by id through the ListView adapter and builds its view
 * anew, so repeated look-ups inside an await see the adapter's current data; action and text read
 * controls from that view. Backend state is read through backend and changed with set, which
 * writes private fields of the server's task objects so that the next refresh picks up new times
 * or places. The alarm test follows an alarm through MainActivity and AlarmActivity to the player,
 * and then to the next alarm.
 */
package com.alrofen.playtrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.LocationTarget;
import com.alrofen.playtrip2.bean.Task;
import com.alrofen.playtrip2.bean.VoteOption;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The task tab and what its rows lead to: answers, vote, rating, map, media and the alarm. */
public class TaskJobsTest extends BackendTest {

    /** The task's row as the list shows it. */
    static View row(Activity main, long taskId) {
        // The search is linear by taskId. getView with a null convertView builds a new row each
        // time, never a recycled one.
        ListView list = (ListView) main.findViewById(R.id.task_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Task) list.getAdapter().getItem(i)).taskId == taskId) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // A missing task fails the test with its id.
        throw new AssertionError("no row for task " + taskId);
    }

    static Button action(Activity main, long taskId) {
        return (Button) row(main, taskId).findViewById(R.id.action);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What the visitors answered to a task, as the backend stored it (userId -> option). */
    private Map<Long, String> answers(long taskId) throws Exception {
        // The feedback map is keyed by task id, then by user id. It gives null for a task nobody
        // has answered yet.
        return this.<Map<Long, Map<Long, String>>>backend("feedback").get(taskId);
    }

    @Test
    public void taskTabListsTheTasksNewestFirstWithTheRowOfTheirType() throws Exception {
        MainActivity main = mainScreen("102938").get();
        ListView list = (ListView) main.findViewById(R.id.task_list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append(text(row, R.id.type)).append(' ').append(text(row, R.id.action)).append(';');
        }
        // Each row shows its type label, then its action text. Six rows appear in this order,
        // newest first.
        assertEquals("评价 去评价;闹钟 我知道了;收集位置 发送位置;投票 去投票;公告 我知道了;闹钟 我知道了;", shown.toString());
        View past = row(main, 302);
        // Task 302 is shown as a past task, so its text view is visible with the message.
        assertEquals(View.VISIBLE, past.findViewById(R.id.text_view).getVisibility());
        assertEquals("早上好！今天游览石林，记得带伞。", text(past, R.id.today_text));
        // The media view of task 303 stays hidden here. The map-and-audio test makes it show by
        // moving that task's time into the past.
        assertEquals(View.GONE, row(main, 303).findViewById(R.id.media_view).getVisibility());
    }

    @Test
    public void acknowledgingAnAnnouncementIsStoredAndAnswersItsRow() throws Exception {
        MainActivity main = mainScreen("102938").get();
        action(main, 301).performClick();
        // The button is disabled once the acknowledgement is stored, so the wait ends only after
        // the backend has answered.
        await(() -> !action(main, 301).isEnabled());
        assertEquals("已反馈", action(main, 301).getText().toString());
        assertTrue(answers(301).containsKey(1001L));
    }

    @Test
    public void answeringALocationRequestSendsTheDevicesLocation() throws Exception {
        // The test sets this property and expects exactly its value to reach the backend. finally
        // clears it so that other tests do not see it.
        System.setProperty("amap.location", "25.0401,102.7123");
        try {
            MainActivity main = mainScreen("102938").get();
            action(main, 305).performClick();
            await(() -> !action(main, 305).isEnabled());
            assertEquals("25.0401,102.7123", answers(305).get(1001L));
        } finally {
            System.clearProperty("amap.location");
        }
    }

    @Test
    public void voteShowsTheCountsPerOptionAndStoresTheChoice() throws Exception {
        MainActivity main = mainScreen("102938").get();
        // A vote by user 1004 for the third option is planted first, so the screen should show one
        // vote there and none on the others.
        Map<Long, String> earlier = new HashMap<Long, String>();
        earlier.put(1004L, "野生菌火锅");
        this.<Map<Long, Map<Long, String>>>backend("feedback").put(304L, earlier);
        action(main, 304).performClick();
        VoteActivity vote = open(VoteActivity.class);
        View screen = vote.getWindow().getDecorView();
        await(() -> "1人".equals(text(screen, R.id.op3_count)));
        assertEquals("0人 0人", text(screen, R.id.op1_count) + " " + text(screen, R.id.op2_count));
        // The second option is chosen, and the backend stores that option's text.
        vote.findViewById(R.id.op2_view).performClick();
        vote.clickDone(null);
        await(vote::isFinishing);
        assertEquals("汽锅鸡", answers(304).get(1001L));
        back(main, vote);
        // After returning, the row offers to change the vote.
        await(() -> "修改投票".equals(action(main, 304).getText().toString()));

        Task oneOption = new Task(); // a vote needs two options: the screen closes
        oneOption.options = new VoteOption[] { new VoteOption() };
        // The Task goes in the "task" extra, as the list passes it.
        VoteActivity invalid = Robolectric.buildActivity(VoteActivity.class,
                new Intent(app, VoteActivity.class).putExtra("task", oneOption)).setup().get();
        assertTrue(invalid.isFinishing());
    }

    @Test
    public void ratingStoresTheScoresAndAdvice() throws Exception {
        MainActivity main = mainScreen("102938").get();
        action(main, 306).performClick();
        RateActivity rate = open(RateActivity.class);
        // Every score stays at 4 unless a choice is clicked. Here plan becomes 2 and shopping 1,
        // and the advice is stored without the surrounding spaces.
        rate.findViewById(R.id.plan_score_2).performClick();
        rate.findViewById(R.id.shopping_score_1).performClick();
        ((EditText) rate.findViewById(R.id.feedback)).setText(" 导游很好 ");
        rate.clickDone(null);
        await(rate::isFinishing);
        assertEquals("{planScore=2, guideServiceScore=4, foodQualityScore=4, hotelScore=4, entertainmentScore=4, "
                + "transportationScore=4, shoppingScore=1, advice=导游很好}",
                this.<Map<Long, Object>>backend("ratings").get(1001L).toString());
        back(main, rate);
        await(() -> "修改评价".equals(action(main, 306).getText().toString()));
    }

    @Test
    public void aTasksPlaceOpensTheMapAndItsAudioThePlayer() throws Exception {
        MainActivity main = mainScreen("102938").get();
        // The guide's audio alarm is now due and has a place.
        Object alarm = serverTask(303);
        set(alarm, "when", System.currentTimeMillis() - 1000);
        set(alarm, "lat", 24.8136);
        set(alarm, "lng", 103.3229);
        set(alarm, "addr", "石林景区游客中心");
        ((ToggleButton) main.findViewById(R.id.task_tab)).performClick();
        // Tapping the tab refreshes the list; the wait ends when task 303, now due, shows its
        // media view.
        await(() -> row(main, 303).findViewById(R.id.media_view).getVisibility() == View.VISIBLE);
        View row = row(main, 303);
        assertEquals("石林景区游客中心", text(row, R.id.map));
        row.findViewById(R.id.map).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewLocVisitorActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the task's coordinates as a LocationTarget in the "target"
        // extra.
        LocationTarget target = map.getParcelableExtra("target");
        assertEquals("24.8136,103.3229", target.lat + "," + target.lng);
        row.findViewById(R.id.play_icon).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordVoicePlaybackActivity.class.getName(), play.getComponent().getClassName());
        // The player receives only the file name in the "voice" extra.
        assertEquals("gather_tone.wav", play.getStringExtra("voice"));
    }

    private ScheduledAlarm nextAlarm() {
        // The earliest alarm still scheduled, so each check sees the one due next.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void alarmsRingThroughMainActivityOneAfterTheOther() throws Exception {
        ActivityController<MainActivity> main = mainScreen("102938");
        // The guide moves the audio alarm to a few seconds from now and the wake-up call to an hour later.
        long soon = System.currentTimeMillis() + 3000;
        set(serverTask(303), "when", soon);
        set(serverTask(302), "when", soon + 3600000);
        app.sendBroadcast(new Intent("TaskFragment_REFRESH").putExtra("network", true));
        // After the refresh broadcast re-fetches the tasks, the earliest alarm must be the moved
        // audio alarm.
        await(() -> nextAlarm().triggerAtTime == soon);
        ScheduledAlarm alarm = nextAlarm();
        // Sleeping until 1 ms past soon makes the alarm due when it is handled; max keeps the
        // sleep from going negative.
        Thread.sleep(Math.max(0, soon - System.currentTimeMillis() + 1));
        // As Android hands the alarm to MainActivity in front: paused, new intent, resumed, and its list reloads.
        main.pause().newIntent(shadowOf(alarm.operation).getSavedIntent()).resume();
        // Handling that alarm schedules the next one an hour later, so alarms are set one at a
        // time.
        await(() -> nextAlarm().triggerAtTime == soon + 3600000);
        AlarmActivity ring = open(AlarmActivity.class);
        assertEquals("集合提醒", text(ring.getWindow().getDecorView(), R.id.notice));
        ring.clickDone(null);
        // ShadowMediaPlayer needs media info for this URL; the info gives a 1000 ms duration and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrls.AUDIO_URL.replace("#file#", "gather_tone.wav")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordVoicePlaybackActivity player = open(RecordVoicePlaybackActivity.class);
        // Two seconds outlast the 1000 ms clip, so playback completes and the player finishes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(player.isFinishing());
        back(ring, player);
        // The alarm screen closes once the player's result comes back.
        assertTrue(ring.isFinishing());
        // Delivering the second alarm's saved intent to main opens the alarm screen again with the
        // wake-up notice.
        main.newIntent(shadowOf(nextAlarm().operation).getSavedIntent());
        assertEquals("叫早", text(open(AlarmActivity.class).getWindow().getDecorView(), R.id.notice));
    }

    private Object serverTask(long taskId) throws Exception {
        // field returns a boxed Long, which equals the boxed taskId argument.
        for (Object t : this.<Iterable<?>>backend("tasks")) {
            if (field(t, "taskId").equals(taskId)) {
                return t;
            }
        }
        return null;
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class. setAccessible
        // opens them when they are private.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
