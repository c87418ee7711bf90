// Stands in for the PlayTrip2 backend's data store: one trip with its members, groups, tasks,
// feedback, ratings, uploaded files and chat history, kept in memory and seeded from
// stubs/backend-seed.json (system property playtrip.seed). Field names are the app's JSON names.
package com.alrofen.playtrip2.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class State {
	static final String VISITOR = "游客", GUIDE = "导游", DRIVER = "司机";

	static class Member {
		long userId;
		String mobile, email, name, avatar, roleInTrip;
		long group;
		String cardType, cardNumber, store;
		int gender;
		boolean activated;
		String description, source;
		long birthDate;
	}

	static class Group {
		long groupId;
		String groupName;
		int adultCount, childrenCount;
		String source, comment;
		double cashIn;
		boolean cashInStatus;
		String contacts;
		long chatroomId;
	}

	static class Option {
		String option;
	}

	static class Result {
		String result;
	}

	static class Task {
		long taskId, tripId, userId, createTime;
		int status;
		String taskType, desc;
		double lat, lng;
		String addr;
		long when;
		String attachmentType, attachmentContent, attachmentCover, tag;
		Result result;
		List<Option> options;
	}

	static class Day {
		int day;
		String title;
		List<String> items;
	}

	static class Seed {
		JsonObject trip;
		List<Group> groups;
		List<Member> members;
		Map<String, Long> passcodes;
		List<Task> tasks;
		List<Day> plan;
	}

	static class Blob {
		final byte[] data;
		final String type;

		Blob(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	/** A chat message: to is the recipient's userId, or the chatroomId for a group message. */
	static class Msg {
		long id, from, to, time;
		boolean group;
		String type, content;
		int length;
	}

	final JsonObject trip;
	final long tripId, tripChatroom;
	final List<Group> groups;
	final List<Member> members;
	final Map<String, Long> passcodes;
	final List<Task> tasks;
	final List<Day> plan;
	final Map<String, Long> tokens = new HashMap<String, Long>();
	/** taskId -> (userId -> option); a key present means that visitor has answered. */
	final Map<Long, Map<Long, String>> feedback = new HashMap<Long, Map<Long, String>>();
	final Map<Long, Map<String, String>> ratings = new HashMap<Long, Map<String, String>>();
	final Map<Long, String> pushKeys = new HashMap<Long, String>();
	/** client id -> the push payloads (bean/PushMsg JSON) that the push service stand-in has not fetched yet. */
	final Map<String, List<String>> pushes = new HashMap<String, List<String>>();
	final Map<Long, double[]> locations = new HashMap<Long, double[]>();
	final Map<String, Blob> files = new HashMap<String, Blob>();
	final List<Msg> messages = new ArrayList<Msg>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1;

	State(Seed seed, long now) {
		trip = seed.trip;
		for (String k : new String[] { "createTime", "startTime", "endTime" })
			trip.addProperty(k, now + (trip.has(k) ? trip.get(k).getAsLong() : 0));
		tripId = trip.get("tripId").getAsLong();
		tripChatroom = trip.get("chatroomId").getAsLong();
		groups = seed.groups;
		members = seed.members;
		passcodes = seed.passcodes;
		tasks = seed.tasks;
		plan = seed.plan;
		for (Member m : members)
			if (notEmpty(m.avatar))
				files.put("avatar/" + m.avatar, media(m.avatar));
		for (Task t : tasks) {
			t.tripId = tripId;
			t.createTime += now;
			if (t.when != 0)
				t.when += now;
			if (notEmpty(t.attachmentCover))
				files.put("image/" + t.attachmentCover, media(t.attachmentCover));
			if ("AUDIO".equals(t.attachmentType) || "VIDEO".equals(t.attachmentType))
				files.put(t.attachmentType.toLowerCase() + "/" + t.attachmentContent, media(t.attachmentContent));
		}
	}

	static State load(String path) throws IOException {
		Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8);
		try {
			return new State(BackendServer.GSON.fromJson(r, Seed.class), System.currentTimeMillis());
		} finally {
			r.close();
		}
	}

	static boolean notEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	Member member(long userId) {
		for (Member m : members)
			if (m.userId == userId)
				return m;
		return null;
	}

	Member byToken(String token) {
		Long id = token == null ? null : tokens.get(token);
		return id == null ? null : member(id);
	}

	Task task(long taskId) {
		for (Task t : tasks)
			if (t.taskId == taskId)
				return t;
		return null;
	}

	Group group(long groupId) {
		for (Group g : groups)
			if (g.groupId == groupId)
				return g;
		return null;
	}

	String login(Member m) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, m.userId);
		m.activated = true;
		return token;
	}

	/** Asks for a push to each of the users that has a push key, but the sender, as the real server asks the push service. */
	void push(Iterable<Long> userIds, String msgType, Member sender, String content) {
		for (Long userId : userIds) {
			String cid = pushKeys.get(userId);
			if (cid != null && userId != sender.userId)
				pushes.computeIfAbsent(cid, k -> new ArrayList<String>()).add(BackendServer.GSON.toJson(BackendServer.obj(
						"msgType", msgType, "sender", String.valueOf(sender.userId), "content", content, "userName", sender.name)));
		}
	}

	String newPasscode() {
		String code;
		do
			code = String.valueOf(100000 + random.nextInt(900000));
		while (passcodes.containsKey(code));
		return code;
	}

	long newId() {
		return nextId++;
	}

	/** The trip as the app reads it, with its guides, drivers and visitor counts filled in. */
	JsonObject tripItem() {
		JsonObject t = trip.deepCopy();
		List<Member> guides = new ArrayList<Member>(), drivers = new ArrayList<Member>();
		int visitors = 0, active = 0;
		for (Member m : members) {
			if (GUIDE.equals(m.roleInTrip))
				guides.add(m);
			else if (DRIVER.equals(m.roleInTrip))
				drivers.add(m);
			else if (VISITOR.equals(m.roleInTrip)) {
				visitors++;
				if (m.activated)
					active++;
			}
		}
		t.add("guideList", BackendServer.GSON.toJsonTree(guides));
		t.add("driverList", BackendServer.GSON.toJsonTree(drivers));
		t.addProperty("memberCount", visitors);
		t.addProperty("activeMemberCount", active);
		return t;
	}

	/** A copy of the task whose status and result are those of the given user. */
	Task taskFor(Task t, long userId) {
		Task c = BackendServer.GSON.fromJson(BackendServer.GSON.toJsonTree(t), Task.class);
		Map<Long, String> fb = feedback.get(t.taskId);
		if (fb != null && fb.containsKey(userId)) {
			c.status = 1;
			c.result = new Result();
			c.result.result = fb.get(userId);
		}
		return c;
	}

	void answer(long taskId, long userId, String option) {
		Map<Long, String> fb = feedback.get(taskId);
		if (fb == null)
			feedback.put(taskId, fb = new LinkedHashMap<Long, String>());
		fb.put(userId, option);
	}

	/** The userIds of a chatroom (the trip's: visitors and guide; a group's: its members), or null. */
	List<Long> room(long chatroomId) {
		Group g = null;
		for (Group x : groups)
			if (x.chatroomId == chatroomId)
				g = x;
		if (g == null && chatroomId != tripChatroom)
			return null;
		List<Long> ids = new ArrayList<Long>();
		for (Member m : members)
			if (g != null ? m.group == g.groupId : VISITOR.equals(m.roleInTrip) || GUIDE.equals(m.roleInTrip))
				ids.add(m.userId);
		return ids;
	}

	Msg addMessage(long from, long to, boolean group, String type, String content, int length) {
		Msg m = new Msg();
		m.id = newId();
		m.from = from;
		m.to = to;
		m.group = group;
		m.type = type;
		m.content = content;
		m.length = length;
		m.time = System.currentTimeMillis();
		messages.add(m);
		return m;
	}

	String storeFile(String kind, String fileName, byte[] data, String type) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String name = kind + "_" + System.currentTimeMillis() + "_" + newId() + (dot < 0 ? "" : fileName.substring(dot).toLowerCase());
		files.put(kind + "/" + name, new Blob(data, type != null ? type : contentType(name)));
		return name;
	}

	static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String[] types = { "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "webp",
				"image/webp", "wav", "audio/wav", "amr", "audio/amr", "mp3", "audio/mpeg", "m4a", "audio/mp4", "mp4",
				"video/mp4", "3gp", "video/3gpp" };
		for (int i = 0; i < types.length; i += 2)
			if (types[i].equals(ext))
				return types[i + 1];
		return "application/octet-stream";
	}

	/** A generated file for a seeded name: a .wav tone, otherwise a small .png. */
	static Blob media(String name) {
		try {
			return name.endsWith(".wav") ? new Blob(tone(), "audio/wav") : new Blob(png(name.hashCode()), "image/png");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One second of a 660 Hz tone, 8 kHz 16-bit mono PCM. */
	static byte[] tone() {
		int rate = 8000, n = rate;
		ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(n * 2);
		for (int i = 0; i < n; i++)
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 660 * i / rate)));
		return b.array();
	}

	/** A 64x64 PNG: a coloured disc (colour from the seed) on white. */
	static byte[] png(int seed) throws IOException {
		int size = 64;
		int rgb = (seed & 0x7f7f7f) + 0x202020;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				int dx = x - size / 2, dy = y - size / 2;
				int c = dx * dx + dy * dy < size * size / 5 ? rgb : 0xffffff;
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw.toByteArray());
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		o.write(type.getBytes());
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
