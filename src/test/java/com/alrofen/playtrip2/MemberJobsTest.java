/*
 * Exercises the member screens while logged in as member 1001. It covers the grouped member list
 * and its refresh, the member detail screen's age and its edits through InputActivity, and adding
 * a visitor to the user's own group from an ID card scan, including a failed save and a retry.
 * List assertions use rows and firstText, so they see the first text that each row's view shows.
 */
package com.alrofen.playtrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.utils.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The member jobs, logged in as 张伟 (1001, group 张家一行). */
public class MemberJobsTest extends BackendTest {

    /**
     * Every test starts logged in, so the screens can load the trip's members.
     */
    @Before
    public void logIn() throws Exception {
        login("102938");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the list's rows show: the text of each row's first TextView. */
    private static List<String> rows(ListView list) {
        // getView with a null convertView builds a fresh view for every row, whatever is laid out
        // on screen.
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(firstText(adapter.getView(i, null, list)));
        return rows;
    }

    /**
     * Searches depth first and returns the first TextView's text, or null when the subtree has
     * none.
     */
    private static String firstText(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Grouped by the seeded groups, other groups' names shortened only on screen, then a refresh. */
    @Test
    public void memberList() throws Exception {
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        ListView list = (ListView) members.findViewById(R.id.group_list_view);
        assertEquals(Arrays.asList("张家一行", "张伟", "张丽", "张小明", "李家一行", "李", "李", "-未分组-", "王", "赵"),
                rows(list));
        assertEquals("李强", app.getMemberById(1004L).name);
        // 7 members in the trip, 3 of them using the app.
        assertEquals("本团7人，共有3人使用该应用", text(members, R.id.members_info));

        get("/api/account/q/login?passcode=475610", null); // 张丽 starts using the app
        // The pull starts a reload, and the wait sees the user count rise to 4.
        pull((SwipeRefreshLayout) members.findViewById(R.id.swipe));
        await(() -> text(members, R.id.members_info).equals("本团7人，共有4人使用该应用"));
        // The shortening still holds after the refresh.
        assertEquals("李", rows(list).get(5));
        assertEquals("李强", app.getMemberById(1004L).name);
    }

    /** Shows the true age; changes the number and the note through InputActivity; calls the new number. */
    @Test
    public void memberInfo() throws Exception {
        Member lili = app.getMemberById(1002L);
        // Born 30 years ago plus two days means the 30th birthday is still ahead, so the shown age
        // must be 29.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_MONTH, 2);
        lili.birthDate = birth.getTimeInMillis(); // turns 30 in two days
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class,
                new Intent(app, MemberInfoActivity.class).putExtra("member", lili)).setup().get();
        assertEquals("张丽", text(info, R.id.name));
        assertEquals("29岁", text(info, R.id.age));

        // Each edit opens InputActivity; clickOk returns the typed text, and back delivers that
        // result to the info screen.
        info.findViewById(R.id.change_number).performClick();
        InputActivity input = open(InputActivity.class);
        ((EditText) input.findViewById(R.id.input)).setText("13912345678");
        input.clickOk(null);
        back(info, input);
        info.findViewById(R.id.change_desc).performClick();
        input = open(InputActivity.class);
        ((EditText) input.findViewById(R.id.input)).setText("爱拍照");
        input.clickOk(null);
        back(info, input);

        assertEquals("13912345678", text(info, R.id.mobile));
        assertEquals("爱拍照", text(info, R.id.desc));
        // The note button's label changes once a note is set.
        assertEquals("【修改备注】", text(info, R.id.change_desc));
        // Reloading from preferences shows that both edits were stored, not only shown.
        app.loadFromPreferences();
        assertEquals("13912345678", app.getMemberById(1002L).mobile);
        assertEquals("爱拍照", app.getMemberById(1002L).description);
        // The call uses the new number.
        info.clickTel(null);
        assertEquals("tel:13912345678", shadowOf(info).getNextStartedActivity().getDataString());
    }

    /** My group's list; a visitor added from a scanned ID card is stored and listed after the refresh. */
    @Test
    public void myGroupAddsScannedVisitor() throws Exception {
        TeamInfoActivity team = Robolectric.buildActivity(TeamInfoActivity.class).setup().get();
        ListView list = (ListView) team.findViewById(R.id.member_list);
        // Only the user's own group is listed.
        assertEquals(Arrays.asList("张伟", "张丽", "张小明"), rows(list));

        team.clickAdd(null);
        MemberAddActivity add = open(MemberAddActivity.class);
        add.findViewById(R.id.scan_bt).performClick();
        StaticRecFromCamera scan = open(StaticRecFromCamera.class);
        // The storage must read as mounted for the camera screen to save its picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview)).getHolder());
        // Moving the data directory away makes the picture's save fail; it is moved back before
        // the second shot.
        File files = new File(FileCache.getInstance().getDataDirPath()), away = new File(files.getPath() + "-away");
        assertTrue(files.renameTo(away)); // the picture cannot be saved: the user is told and may shoot again
        scan.clickShot(null);
        // The shot is taken from the autofocus callback, so it must be invoked for the shot to
        // happen.
        shadowOf(scan.cameraDevice).invokeAutoFocusCallback(true, scan.cameraDevice);
        await(() -> "拍照失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(away.renameTo(files));
        scan.clickShot(null);
        shadowOf(scan.cameraDevice).invokeAutoFocusCallback(true, scan.cameraDevice);
        // A successful shot finishes the scan screen, and back hands its result to the add screen.
        await(scan::isFinishing);
        back(add, scan);
        // the recognizer stand-in reads 张三 / 110101199003078515 from the picture
        assertEquals("张三", text(add, R.id.name));
        assertEquals("110101199003078515", text(add, R.id.id_card1));

        ((EditText) add.findViewById(R.id.tel)).setText("13800000009");
        // Saving sends the new member, and the add screen finishes when that is done.
        add.findViewById(R.id.save_bt).performClick();
        await(add::isFinishing);
        assertEquals("添加成员成功！", ShadowToast.getTextOfLatestToast());
        // The team list reloads to four rows, with the new visitor last.
        await(() -> rows(list).size() == 4);
        assertEquals("张三", rows(list).get(3));
        // The backend's member list must now hold the scanned ID number.
        assertTrue(get("/api/trip/q/member", app.getAccessToken()).toString().contains("110101199003078515"));
    }
}
