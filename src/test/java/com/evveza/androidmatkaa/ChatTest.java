/*
 * Drives the support chat end to end under Robolectric against the inherited backend helper. Each
 * test seeds the backend (createUser, chatSay), signs in through shared preferences, and opens
 * ChatScreen or ChatList. It then reads the backend back (chatMessages, conversationId) to check
 * what the app stored, not just what it drew. The private helpers at the end stand in for a
 * person's input: raw touch streams for sending, holding and pull-to-refresh, picker results for
 * attachments, and direct calls into the messaging service for pushes. signInAdmin always uses the
 * one fixed admin mobile, while user tests take a mobile from newMobile.
 */
package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Support chat between a user and the seeded admin, the admin's list and search, and pushes. */
public class ChatTest extends AppTest {
    /**
     * Base64 image bytes, written to a cache file in attachmentsUploadAndPlay so the picker result
     * points at a real file.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * The admin message is seeded before the screen opens, so the first wait proves history
     * loading rather than live delivery.
     */
    @Test
    public void userChatsWithAdmin() {
        String mobile = newMobile();
        signIn(mobile);
        // The flag true posts on the admin side; the user-side tests below pass false for messages
        // the user wrote.
        backend.chatSay(mobile, true, "Welcome to support");
        // The same menu entry that gives ChatList to an admin gives ChatScreen to a user;
        // connected blocks until the connecting banner hides.
        ChatScreen chat = connected(open(start(MainActivity.class), R.id.menu_chat, ChatScreen.class));
        waitFor("history", () -> row(chat, "Welcome to support") != null);
        send(chat, "Need help");
        waitFor("own message shown", () -> row(chat, "Need help") != null);
        // Sending is asynchronous, so the test polls the backend's last stored message instead of
        // asserting at once.
        waitFor("message stored", () -> last(mobile).optString("content").equals("Need help"));
        assertEquals(0, last(mobile).optInt("is_from_admin"));
        backend.chatSay(mobile, true, "How can we help?");
        waitFor("admin's message", () -> row(chat, "How can we help?") != null);

        // A socket the server closes shows the banner again and is reopened: the next message arrives.
        backend.dropChatSockets();
        waitFor("banner again", () -> chat.findViewById(R.id.connecting).getVisibility() == View.VISIBLE);
        // Advances the main looper clock one second, so any delayed reconnect attempt posted there
        // can run before connected waits for the banner to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send(connected(chat), "Still there?");
        waitFor("sent after reconnect", () -> last(mobile).optString("content").equals("Still there?"));

        // A hold that the system cancels once recording has started ends the recording. (The timer
        // reposts itself at once while recording, so the looper runs one task at a time here.)
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View mic = chat.findViewById(R.id.sendParent), holder = chat.findViewById(R.id.recordingHolder);
        long t = SystemClock.uptimeMillis();
        // A DOWN with no UP is a held press, unlike the 50 ms tap that send dispatches.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Capped at 50 single tasks so the test cannot spin forever if recording never starts; the
        // assertion below then fails instead.
        for (int i = 0; i < 50 && holder.getVisibility() != View.VISIBLE; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, holder.getVisibility());
        // CANCEL 300 ms after the press stands in for the system taking the gesture away; the
        // recording holder must hide at once.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals(View.GONE, holder.getVisibility());
    }

    /**
     * Checks that an image and a video are each uploaded with the right attachment_type, and that
     * the video bubble opens the player with the stored URL.
     */
    @Test
    public void attachmentsUploadAndPlay() throws Exception {
        String mobile = newMobile();
        signIn(mobile);
        ChatScreen chat = connected(open(start(MainActivity.class), R.id.menu_chat, ChatScreen.class));
        File png = new File(chat.getCacheDir(), "dot.png");
        // The file sits in the screen's cache dir, so Uri.fromFile gives a file: URI the screen
        // can read back.
        Files.write(png.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        pick(chat, R.id.imageSelect, Uri.fromFile(png));
        waitFor("image message", () -> last(mobile).optString("attachment_type").equals("image"));
        // Takes the first row's image view, which this fresh conversation is expected to hold as
        // the image just sent.
        ImageView picture = ((RecyclerView) chat.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.attachment_image);
        // Requires both visibility and a drawable, so the check fails if the bubble shows before
        // the picture has loaded.
        waitFor("picture", () -> picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null);

        File video = new File(chat.getCacheDir(), "clip.mp4");
        // Only a few header bytes: the test checks the upload and the bubble, not playback.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        pick(chat, R.id.videoSelect, Uri.fromFile(video));
        waitFor("video bubble", () -> row(chat, "\u25B6 Video") != null);
        assertEquals("video", last(mobile).getString("attachment_type"));
        ((View) row(chat, "\u25B6 Video").getParent()).performClick();
        // The click on the bubble's parent must start PlayerActivity carrying the same
        // attachment_url the backend saved.
        Intent play = nextStarted(chat);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(last(mobile).getString("attachment_url"), play.getStringExtra("video_url"));
        // Only checks that the player survives setup with the intent the chat built.
        Robolectric.buildActivity(PlayerActivity.class, play).setup();
        // The player loads through the screen's own source factory (its headers).
        MockWebServer videos = new MockWebServer();
        // The response code is irrelevant; only the request's headers are inspected.
        videos.enqueue(new MockResponse().setResponseCode(404));
        start(PlayerActivity.class, new Intent(context(), PlayerActivity.class).putExtra("video_url", videos.url("/clip.mp4").toString()));
        // takeRequest waits up to 10 seconds and returns null on timeout, which would fail this
        // line with a NullPointerException.
        assertEquals("YourApp/1.0", videos.takeRequest(10, TimeUnit.SECONDS).getHeader("User-Agent"));
        videos.shutdown();
    }

    /**
     * Covers the admin side: the list row for a user, pull-to-refresh, opening and replying, and
     * both ways into the send-to-all dialog.
     */
    @Test
    public void adminListsOpensAndSendsToAll() throws Exception {
        String mobile = newMobile();
        // The name embeds the mobile, so it is unique to this user and can be matched exactly in
        // the list.
        backend.createUser(mobile, "Ravi " + mobile, "secret");
        backend.chatSay(mobile, false, "Hi admin");
        signInAdmin();
        ChatList list = open(start(MainActivity.class), R.id.menu_chat, ChatList.class);
        waitFor("row", () -> row(list, mobile) != null);
        assertEquals("Ravi " + mobile, text(itemOf(list, mobile), R.id.name));
        assertEquals("Hi admin", text(itemOf(list, mobile), R.id.last_message));
        // The user's message is unread by the admin, so the row's new-message marker must show.
        assertEquals(View.VISIBLE, itemOf(list, mobile).findViewById(R.id.new_message).getVisibility());

        backend.chatSay(mobile, false, "Are you there?");
        SwipeRefreshLayout swipe = list.findViewById(R.id.swiperefresh);
        pull(swipe);
        // Both conditions together: the new text arrived and the spinner stopped, so the refresh
        // really completed.
        waitFor("refreshed", () -> row(list, "Are you there?") != null && !swipe.isRefreshing());

        itemOf(list, mobile).performClick();
        Intent opened = nextStarted(list);
        assertEquals(backend.conversationId(mobile), opened.getStringExtra("chat_id"));
        ChatScreen chat = connected(start(ChatScreen.class, opened));
        // For mobile M and name N the title reads "M ( N )", spaces included.
        assertEquals(mobile + " ( Ravi " + mobile + " )", text(chat, R.id.chat_title));
        send(chat, "Yes, here");
        waitFor("admin reply stored", () -> last(mobile).optString("content").equals("Yes, here"));
        // The same send path stores is_from_admin 1 when the signed-in account is the admin.
        assertEquals(1, last(mobile).optInt("is_from_admin"));

        list.findViewById(R.id.fab_main).performClick();
        list.findViewById(R.id.layout_send_to_all).performClick();
        // Submitting the dialog with an empty message must be refused with a toast rather than
        // sent.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit).performClick();
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        // A second entry point to the same dialog; this time a message is typed and submitted.
        list.findViewById(R.id.fab_send_to_all).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.message)).setText("Maintenance tonight");
        dialog.findViewById(R.id.submit).performClick();
        waitFor("list reloaded", () -> row(list, "Maintenance tonight") != null);
        // The broadcast lands in this user's conversation as its newest message.
        assertEquals("Maintenance tonight", last(mobile).getString("content"));
    }

    @Test
    public void adminStartsChatBySearch() {
        String mobile = newMobile();
        backend.createUser(mobile, "Sita " + mobile, "secret");
        signInAdmin();
        // Started directly, because is_admin in the preferences is what makes the list usable.
        ChatList list = start(ChatList.class);
        list.findViewById(R.id.fab_main).performClick();
        ChatStart search = open(list, R.id.layout_send_to_single, ChatStart.class);
        type(search, R.id.search, "Sita " + mobile);
        // Counts the dialogs shown so far, so the Enter down-and-up pair can be required to add
        // exactly one, meaning one search rather than two.
        int shown = ShadowDialog.getShownDialogs().size();
        search.findViewById(R.id.search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.findViewById(R.id.search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("one search per Enter", shown + 1, ShadowDialog.getShownDialogs().size());
        waitFor("hit", () -> row(search, mobile) != null);
        itemOf(search, mobile).performClick();
        // Picking a hit must finish the search screen as well as start the chat.
        waitFor("chat opened", search::isFinishing);
        Intent opened = nextStarted(search);
        assertEquals(backend.conversationId(mobile), opened.getStringExtra("chat_id"));
        connected(start(ChatScreen.class, opened));
    }

    /**
     * Pushes for chats reorder or extend the admin list and open the right chat; a non-chat push
     * uses the custom layout and leaves the list alone.
     */
    @Test
    public void pushesMoveRowsAndNotify() {
        String older = newMobile(), newer = newMobile();
        backend.createUser(older, "Older", "secret");
        backend.createUser(newer, "Newer", "secret");
        backend.chatSay(older, false, "First");
        backend.chatSay(newer, false, "Second");
        signInAdmin();
        ChatList list = start(ChatList.class);
        // older spoke first, so newer is expected on top before any push arrives.
        waitFor("rows", () -> row(list, older) != null && top(list).equals(newer));

        Notification chat = push(Map.of("chat_id", backend.conversationId(older), "name", "Older", "mobile", older,
                "title", "Support", "body", "Older again"), new RemoteMessage.Notification("Support", "Older again"));
        waitFor("moved to top", () -> top(list).equals(older));
        assertEquals("Older again", text(itemOf(list, older), R.id.last_message));
        // getSavedIntent reveals what the notification's PendingIntent would launch.
        Intent opens = shadowOf(chat.contentIntent).getSavedIntent();
        assertEquals(ChatScreen.class.getName(), opens.getComponent().getClassName());
        assertEquals(backend.conversationId(older), opens.getStringExtra("chat_id"));

        // A second chat's push opens its own chat while the first one's is still posted.
        Notification second = push(Map.of("chat_id", "9999", "name", "New Person", "mobile", "7999999999", "body", "Hello"), new RemoteMessage.Notification("Support", "Hello"));
        assertEquals("9999", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("chat_id"));
        waitFor("added at top", () -> top(list).equals("7999999999"));
        assertEquals("New Person", text(itemOf(list, "7999999999"), R.id.name));

        // No chat_id and no notification payload, so the push falls back to the splash screen with
        // the custom title and subtitle views.
        Notification other = push(Map.of("title", "Result", "message", "Morning Bazar 123"), null);
        assertEquals(splash.class.getName(), shadowOf(other.contentIntent).getSavedIntent().getComponent().getClassName());
        // apply inflates the RemoteViews so its text can be read like any view tree.
        View custom = other.contentView.apply(context(), null);
        assertEquals("Result", text(custom, R.id.notification_title));
        assertEquals("Morning Bazar 123", text(custom, R.id.notification_subtitle));
        // The non-chat push must not reorder the list: the row added by the previous push stays on
        // top.
        assertEquals("7999999999", top(list));
    }

    @Test
    public void refusalsWithoutAValidSession() {
        String mobile = newMobile();
        signIn(mobile);
        // commit is synchronous, so the screen started next sees a session the backend rejects.
        prefs().edit().putString("session", "stale").commit();
        ChatScreen chat = start(ChatScreen.class);
        waitFor("error toast", () -> "Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        send(chat, "Lost?");
        assertEquals("Please wait, Trying to connect with chat service", ShadowToast.getTextOfLatestToast());
        // Nothing reached the backend: the refusal happens on the device because the socket never
        // opened.
        assertEquals(0, backend.chatMessages(mobile).length());

        // With is_admin set, the same stale session is tried against ChatList, whose failure signs
        // the user out.
        prefs().edit().putInt("is_admin", 1).commit();
        ChatList list = start(ChatList.class);
        waitFor("session expired", () -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(splash.class.getName(), nextStarted(list).getComponent().getClassName());
        // Signing out clears every preference, not just the session.
        assertTrue(prefs().getAll().isEmpty());
    }

    // ---- helpers ----

    private static void signInAdmin() {
        // Writes the admin session straight into the preferences, with commit so the next activity
        // reads it at creation.
        prefs().edit().putString("session", backend.sessionOf("9999999999")).putString("mobile", "9999999999")
                .putString("login", "true").putInt("is_admin", 1).commit();
    }

    private static ChatScreen connected(ChatScreen chat) {
        // The connecting banner hiding is the only sign of an open socket this helper relies on;
        // returning the screen lets calls chain.
        waitFor("socket open", () -> chat.findViewById(R.id.connecting).getVisibility() == View.GONE);
        return chat;
    }

    private static JSONObject last(String mobile) {
        JSONArray all = backend.chatMessages(mobile);
        // An empty conversation gives an empty object, so optString and optInt return "" and 0
        // inside waitFor instead of throwing.
        return all.length() == 0 ? new JSONObject() : all.optJSONObject(all.length() - 1);
    }

    /** Types a message and taps the send button. */
    private static void send(ChatScreen chat, String message) {
        type(chat, R.id.messageEditText, message);
        View v = chat.findViewById(R.id.sendParent);
        long t = SystemClock.uptimeMillis();
        // Raw touches rather than performClick, because this same view starts recording on a held
        // press; DOWN then UP 50 ms later counts as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A pull-down drag on the list. */
    private static void pull(ViewGroup v) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // y runs 30, 130, …, 1130: twelve moves from a DOWN at y 10, then an UP at 1200, a drag
        // long enough to pass the refresh threshold.
        for (int y = 30; y <= 1200; y += 100) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        // No frames are drawn here: end the spinner's animation as its last frame would; its end calls onRefresh.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Only the ImageView children get the call, which the comment above takes to be the
        // spinner; the other child is the list.
        for (int i = 0; i < v.getChildCount(); i++) if (v.getChildAt(i) instanceof ImageView) end.invoke(v.getChildAt(i));
    }

    /** Opens the attachment panel, picks an entry and returns the file from the picker. */
    private static void pick(ChatScreen chat, int entry, Uri file) {
        chat.findViewById(R.id.attachImageButton).performClick();
        chat.findViewById(entry).performClick();
        // Answers the intent the entry started with RESULT_OK and the file URI as its data, as a
        // picker would.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    /** Delivers a push as the push service would; returns the notification it posted. */
    private static Notification push(Map<String, String> data, RemoteMessage.Notification notification) {
        // Snapshot before delivery, so the difference afterwards holds only what this push posted.
        List<Notification> before = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, notification));
        // An always-true condition, used only for whatever pending work waitFor runs before it
        // checks.
        waitFor("push", () -> true);
        List<Notification> after = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
        // removeAll leaves just the new notification; anything other than exactly one fails.
        after.removeAll(before);
        assertEquals("one new notification", 1, after.size());
        return after.get(0);
    }

    /** The first view in an activity's list showing exactly this text, or null. */
    private static View row(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches contained text, ignoring case, so the loop below keeps only
        // exact matches.
        a.findViewById(R.id.recyclerView).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
        return null;
    }

    /** The list row holding this text. */
    private static View itemOf(Activity a, String text) {
        View v = row(a, text), list = a.findViewById(R.id.recyclerView);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** The mobile shown in the list's first row. */
    private static String top(ChatList list) {
        View first = ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0);
        // An empty list gives "", so a waitFor comparing mobiles keeps waiting instead of
        // throwing.
        return first == null ? "" : text(first, R.id.mobile);
    }
}
