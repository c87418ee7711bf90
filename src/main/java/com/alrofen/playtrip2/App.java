/*
 * Process-wide holder for the logged-in session: the account, the current trip, and lookup tables
 * of members keyed by user id and of member groups keyed by group id. onCreate builds the chat
 * client, the file cache and the image loader, then restores the session from the "saved_data"
 * preferences. setData and updateMembers replace the in-memory data and write all four parts back
 * as JSON through saveToPreferences. clearSavedData and logoutAndRestart wipe both the preferences
 * and memory. The account-based getters return null or -1 rather than throwing when nothing is
 * loaded.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.bean.Account;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.bean.MemberGroup;
import com.alrofen.playtrip2.bean.Trip;
import com.alrofen.playtrip2.chat.ChatClient;
import com.alrofen.playtrip2.utils.AlarmHelper;
import com.alrofen.playtrip2.utils.ChatHelper;
import com.alrofen.playtrip2.utils.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class App extends Application
{
    /**
     * Held by this app alone (signature level): the app's own broadcasts that carry chat messages,
     * send results and the push client id are sent and received with it, so no other app can
     * forge them.
     */
    public static final String BROADCAST_PERMISSION = "com.alrofen.playtrip2.permission.BROADCAST";

    /**
     * Created once in onCreate; logoutAndRestart disconnects it but does not replace it.
     */
    public ChatClient chatManager;

    private Account account;
    private Trip trip;

    /**
     * Both maps are created in onCreate before loadFromPreferences runs, and every method that
     * touches them relies on that.
     */
    private LongSparseArray<Member> members;
    private LongSparseArray<MemberGroup> memberGroups;

    public Member getMemberById(Long id) {
        // The Long is unboxed for the lookup, so a null id throws NullPointerException, while an
        // unknown id returns null.
        return members.get(id);
    }

    public List<Member> getMembersInGroup(long group)
    {
        List<Member> memberList = new ArrayList<Member>();
        int size = members.size();
        // Scans every member. Results come out in ascending userId order because LongSparseArray
        // keeps its keys sorted; e.g. members 12 (group 1), 5 (group 2) and 3 (group 1) give [3,
        // 12] for group 1.
        for (int i = 0; i < size; i++)
        {
            Member m = members.valueAt(i);
            if (m.group == group)
            {
                memberList.add(m);
            }
        }
        return memberList;
    }

    public void restartToMain(Activity from)
    {
        Intent intent = new Intent(from, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and closes
        // everything above it; EXIT=true is left for MainActivity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        from.startActivity(intent);
    }

    /**
     * The data counts as loaded only if an account is loaded and saving it back succeeds, so this
     * call also writes to preferences.
     */
    public boolean isDataLoaded() {
        return account != null && saveToPreferences();
    }

    public boolean setData(Account account, Trip trip, List<Member> memberList, List<MemberGroup> groupList) {
        // The fields are assigned and both maps emptied before the null check. A false return
        // therefore still leaves the given account and trip in place with no members or groups,
        // and nothing is saved.
        this.account = account;
        this.trip = trip;
        members.clear();
        memberGroups.clear();
        if (account == null || trip == null || memberList == null || groupList == null) {
            return false;
        }
        for (Member m : memberList) {
            // A repeated userId keeps the last member in the list, and a repeated groupId below
            // keeps the last group.
            members.put(m.userId, m);
        }
        for (MemberGroup mg : groupList) {
            memberGroups.put(mg.groupId, mg);
        }
        return saveToPreferences();
    }

    public boolean updateMembers(List<Member> memberList, List<MemberGroup> groupList) {
        // As in setData, the maps are emptied first, so a null list leaves them empty and returns
        // false without saving; account and trip stay untouched.
        members.clear();
        memberGroups.clear();
        if (memberList == null || groupList == null) {
            return false;
        }
        for (Member m : memberList) {
            members.put(m.userId, m);
        }
        for (MemberGroup mg : groupList) {
            memberGroups.put(mg.groupId, mg);
        }
        return saveToPreferences();
    }

    public MemberGroup getMemberGroupById(Long id)
    {
        return memberGroups.get(id);
    }

    public boolean saveToPreferences() {
        // Each part is stored as its own JSON string. Members and groups are saved as plain lists
        // built from the maps, and loadFromPreferences turns them back into maps keyed by id.
        Gson gson = new GsonBuilder().create();
        String accountStr = gson.toJson(account);
        String tripStr = gson.toJson(trip);
        String membersStr = gson.toJson(getMembers());
        String groupsStr = gson.toJson(getMemberGroups());
        // commit() writes synchronously and reports whether the write succeeded, which becomes
        // this method's result.
        return getSharedPreferences("saved_data", MODE_PRIVATE).edit()
                .putString("account", accountStr)
                .putString("trip", tripStr)
                .putString("members", membersStr)
                .putString("member_groups", groupsStr)
                .commit();
    }

    public boolean logoutAndRestart(Activity from) {
        // Only a successful clear goes on to disconnecting chat and restarting; on failure the
        // calling activity stays open and false is returned.
        boolean success = clearSavedData();
        if (success) {
            chatManager.disconnect();
            from.finish();
            Intent intent = new Intent(from, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            from.startActivity(intent);
        }
        return success;
    }

    public boolean loadFromPreferences() {
        Gson gson = new GsonBuilder().create();
        SharedPreferences sp = getSharedPreferences("saved_data", MODE_PRIVATE);
        String accountStr = sp.getString("account", null);
        String tripStr = sp.getString("trip", null);
        String membersStr = sp.getString("members", null);
        String groupsStr = sp.getString("member_groups", null);
        // All four strings must be present. If any is missing, the in-memory session stays as it
        // was and false is returned.
        if (TextUtils.isEmpty(accountStr) ||
                TextUtils.isEmpty(tripStr) ||
                TextUtils.isEmpty(membersStr) ||
                TextUtils.isEmpty(groupsStr)) {
            return false;
        }
        // These two parses sit outside the try blocks, so malformed account or trip JSON throws
        // out of this method.
        account = gson.fromJson(accountStr, Account.class);
        trip = gson.fromJson(tripStr, Trip.class);
        // A list that fails to parse is logged and skipped. The map is cleared only after Gson
        // returns, so a Gson exception keeps its previous entries, yet the method still returns
        // true.
        try {
            List<Member> memberList = gson.fromJson(membersStr, new TypeToken<List<Member>>(){}.getType());
            members.clear();
            for (Member member : memberList) {
                members.put(member.userId, member);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            List<MemberGroup> groupList = gson.fromJson(groupsStr, new TypeToken<List<MemberGroup>>(){}.getType());
            memberGroups.clear();
            for (MemberGroup group : groupList) {
                memberGroups.put(group.groupId, group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean clearSavedData() {
        // The later steps run only when the main preferences were cleared; the result of clearing
        // RUN_TIME is ignored.
        if (getSharedPreferences("saved_data", MODE_PRIVATE).edit().clear().commit()){
            getSharedPreferences("RUN_TIME", MODE_PRIVATE).edit().clear().commit();
            AlarmHelper.clearAlarm(this);
            ChatHelper.clearSessions(this);
            account = null;
            trip = null;
            members.clear();
            memberGroups.clear();
            return true;
        }
        return false;
    }

    public Account getAccount() {
        return account;
    }

    public Trip getTrip() {
        return trip;
    }

    public int getMemberCount() {
        return members.size();
    }

    public List<Member> getMembers() {
        List<Member> memberList = new ArrayList<Member>();
        int size = members.size();
        for (int i = 0; i < size; i++) {
            memberList.add(members.valueAt(i));
        }
        return memberList;
    }

    public List<MemberGroup> getMemberGroups() {
        List<MemberGroup> groupList = new ArrayList<MemberGroup>();
        int size = memberGroups.size();
        for (int i = 0; i < size; i++) {
            groupList.add(memberGroups.valueAt(i));
        }
        return groupList;
    }

    public long getUserId() {
        // -1 marks a missing account or profile.
        if (account != null && account.profile != null) {
            return account.profile.userId;
        }
        return -1L;
    }

    public Member getGuide() {
        // Only the first guide in the trip's list is returned; getDriver below works the same way
        // on driverList.
        if (trip != null && trip.guideList != null && trip.guideList.size() > 0) {
            return trip.guideList.get(0);
        }
        return null;
    }

    public Member getDriver() {
        if (trip != null && trip.driverList != null && trip.driverList.size() > 0) {
            return trip.driverList.get(0);
        }
        return null;
    }

    public Member getProfile() {
        if (account == null) {
            return null;
        } else {
            return account.profile;
        }
    }

    public boolean isLoggedIn() {
        return account != null;
    }

    public String getAccessToken() {
        if (account == null) {
            return null;
        }
        return account.accessToken;
    }

	public boolean ready = true;
	
	@Override
	public void onCreate()
	{
		super.onCreate();

        // Automatic activity tracking is off; each screen reports its own page start and end in
        // onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);

        chatManager = new ChatClient(this);

        String dataDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayTrip2/";

        File cacheDir;
        // The image cache directory is the data path when FileCache.init returns true and the
        // cache path otherwise; both sit under PlayTrip2 on external storage.
        if (FileCache.init(this, dataDirPath + "files/", dataDirPath + "caches/"))
        {
            cacheDir = new File(FileCache.getInstance().getDataDirPath());
        }
        else
        {
            cacheDir = new File(FileCache.getInstance().getCacheDirPath());
        }

        L.writeLogs(false);

        // The launcher icon is shown while an image loads, when its URI is empty and when loading
        // fails.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The loader uses three threads, a weak-reference memory cache that the garbage collector
        // may empty, and a disk cache with no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .build();
        ImageLoader.getInstance().init(config);

        // These must exist before loadFromPreferences, which clears and fills them.
        members = new LongSparseArray<Member>();
        memberGroups = new LongSparseArray<MemberGroup>();
        loadFromPreferences();
	}
}
