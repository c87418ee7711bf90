/*
 * Checks two helpers against a backend-seeded app: the chat session store and the grouping of
 * votes and trip members into named groups. The store keeps fixed sessions with negative ids ahead
 * of per-member sessions. The guide's fixed session exists only once a login has made a guide
 * known. Every session check goes through sessions(), so a single expected string pins the id,
 * name, last message and unread count together.
 */
package com.alrofen.playtrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrofen.playtrip2.bean.ChatSession;
import com.alrofen.playtrip2.bean.GroupedMember;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.bean.TaskGroupedMember;
import com.alrofen.playtrip2.bean.TaskMember;
import com.alrofen.playtrip2.bean.VoteOption;
import com.alrofen.playtrip2.utils.ChatHelper;
import com.alrofen.playtrip2.utils.MemberGrouper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** ChatHelper's session store and MemberGrouper's grouping. */
public class ChatMemberRulesTest extends BackendTest {

    /** "id name msg unread" of each stored session, in the list's order. */
    private List<String> sessions() {
        // One string per session lets a whole list be compared in one assertEquals, and a mismatch
        // shows every field at once.
        List<String> rows = new ArrayList<String>();
        for (ChatSession s : ChatHelper.loadSessions(app))
            rows.add(s.id + " " + s.name + " " + s.msg + " " + s.newMsgCount);
        return rows;
    }

    @Test
    public void sessionStore() throws Exception {
        assertEquals(Arrays.asList("-60 组聊 暂无新消息 0", "-50 团聊 暂无新消息 0"), sessions()); // no guide yet
        login("102938");
        List<String> defaults = Arrays.asList("-60 组聊 暂无新消息 0", "-50 团聊 暂无新消息 0", "-40 导游 暂无新消息 0");
        assertEquals(defaults, sessions());

        Member lili = app.getMemberById(1002L);
        // Two updates from the same member give one session, not two: the later assertion expects
        // the latest text with an unread count of 2.
        ChatHelper.updateSession(app, lili, "早");
        ChatHelper.updateSession(app, lili, "在吗");
        ChatHelper.updateSession(app, app.getGuide(), "出发了");
        ChatHelper.updateSession(app, ChatHelper.teamChatMember, "大家好");
        // The fixed sessions keep their order ahead of the member's session, and each update
        // through updateSession adds one to that session's unread count.
        assertEquals(Arrays.asList("-60 组聊 暂无新消息 0", "-50 团聊 大家好 1", "-40 导游 出发了 1", "0 张丽 在吗 2"),
                sessions());
        // The member session is stamped with a positive time by its updates, while a fresh
        // ChatSession below keeps time 0.
        assertTrue(ChatHelper.loadSessions(app).get(3).time > 0);
        ChatSession never = new ChatSession(), written = new ChatSession();
        written.time = 3000000000L; // newer by more than an int holds: still sorts first
        assertTrue(written.compareTo(never) < 0);

        // Replaces the text but leaves the count at 2, unlike updateSession above.
        ChatHelper.updateSessionMessage(app, lili, "好的"); // the open chat's own message: not unread
        ChatHelper.updateSession(app, lili, null); // only makes sure it exists
        assertEquals("0 张丽 好的 2", sessions().get(3));
        // Clearing resets only the count; the last message text stays.
        ChatHelper.clearNewMsgCount(app, lili);
        assertEquals("0 张丽 好的 0", sessions().get(3));
        // Removal drops the member session and leaves the three fixed ones.
        ChatHelper.removeSession(app, lili);
        assertEquals(3, sessions().size());
        // Clearing restores the three defaults rather than emptying the list.
        ChatHelper.clearSessions(app);
        assertEquals(defaults, sessions());
    }

    /**
     * A null name leaves member null, so groupByVote gets a vote that has no member.
     */
    private static TaskMember vote(String name, String option) {
        TaskMember t = new TaskMember();
        t.voteGroup = option;
        if (name != null) {
            t.member = new Member();
            t.member.name = name;
        }
        return t;
    }

    /**
     * Handles both TaskMember and Member lists; two members give, for example, "张伟 李强" after the
     * trailing space is trimmed.
     */
    private static String names(List<?> members) {
        StringBuilder b = new StringBuilder();
        for (Object o : members)
            b.append(o instanceof TaskMember ? ((TaskMember) o).member.name : ((Member) o).name).append(' ');
        return b.toString().trim();
    }

    @Test
    public void memberGrouper() throws Exception {
        String[] options = { "过桥米线", "汽锅鸡", "野生菌火锅" };
        VoteOption[] voteOptions = new VoteOption[3];
        for (int i = 0; i < 3; i++) {
            voteOptions[i] = new VoteOption();
            voteOptions[i].option = options[i];
        }
        // Five votes: two named ones for the second option, one for the first, one with no member
        // and one with no option; neither of the last two may appear in any group.
        List<TaskGroupedMember> votes = MemberGrouper.groupByVote(Arrays.asList(vote("张伟", "汽锅鸡"),
                vote("张丽", "过桥米线"), vote("李强", "汽锅鸡"), vote(null, "汽锅鸡"), vote("李娜", null)), null, voteOptions);
        // Groups follow the order of voteOptions, and an option nobody chose still gets an empty
        // group.
        assertEquals(3, votes.size());
        for (int i = 0; i < 3; i++)
            assertEquals(options[i], votes.get(i).groupName);
        assertEquals("张丽", names(votes.get(0).members));
        assertEquals("张伟 李强", names(votes.get(1).members));
        assertEquals(0, votes.get(2).members.size());

        login("102938");
        List<Member> members = app.getMembers();
        Member stranger = new Member();
        stranger.name = "路人";
        stranger.group = 999;
        // Group 999 is not a seeded group, so this member must land in the ungrouped bucket, and
        // being first in the input puts it first there.
        members.add(0, stranger);
        List<GroupedMember> groups = MemberGrouper.groupByGroup(members);
        assertEquals(3, groups.size());
        assertEquals("张家一行", groups.get(0).groupName);
        assertEquals("张伟 张丽 张小明", names(groups.get(0).members));
        assertEquals("李家一行", groups.get(1).groupName);
        assertEquals("李强 李娜", names(groups.get(1).members));
        // The ungrouped bucket comes last, after the named groups.
        assertEquals(GroupedMember.UNGROUP, groups.get(2).groupName);
        assertEquals("路人 王芳 赵师傅", names(groups.get(2).members));
    }
}
