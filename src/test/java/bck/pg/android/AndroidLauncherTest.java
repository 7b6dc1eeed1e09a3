/*
 * Starts AndroidLauncher under Robolectric and checks how the GamesHandler it joins to Global
 * handles sign-in, achievements, leaderboards, events, sign-out, invitations, real-time rooms and
 * error dialogs. Tests act as the game does, through Global's static calls, then answer each
 * activity the launcher starts by calling onActivityResult with the request code that started
 * confirms. Client work is observed through ShadowLog messages under each client's tag and through
 * the shared preferences named data_store. Private handler state, such as roomConfig and
 * invitationCallback, is read reflectively so room and invitation callbacks can be fired directly.
 */
package bck.pg.android;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.core.AnimalGame;
import app.core.GamesHandler;
import app.core.Global;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** AndroidLauncher as Robolectric starts it, with the real GamesHandler and the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, qualifiers = "w400dp-h700dp-xhdpi")
public class AndroidLauncherTest {
    /**
     * Shared invitation sender. Its player id friend1 is what pickPlayers passes, and its
     * participant id p_friend1 is what rooms and stored records use.
     */
    private static final Participant FRIEND = new Participant("p_friend1", "friend1", "Friend", "icon-friend1");

    /**
     * Kept so tests can pause and resume the activity after setup.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher activity;

    @Before
    public void signedOut() {
        // The stand-in keeps the account for the process, which outlives a test.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    private void launch(Intent intent) {
        // setup runs the full create, start and resume sequence, so the first resume's silent
        // sign-in has already run when launch returns.
        controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        activity = controller.get();
    }

    private Intent started(int requestCode) {
        // Takes the next intent started for a result. It is consumed, so each started activity can
        // be checked only once, and if nothing was started the null result makes next.requestCode
        // throw.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** The left button while signed out, and the sign-in screen answering with a new account. */
    private void signIn() {
        // Assumes a signed-out state, where the achievements call starts the sign-in screen under
        // 9001 rather than the achievements screen.
        Global.showAchievements();
        started(9001);
        // Answers that request as successful, passing the account with the games-lite scope under
        // the googleSignInAccount extra.
        activity.onActivityResult(9001, RESULT_OK, new Intent().putExtra("googleSignInAccount",
                new GoogleSignInAccount("player1", "Player One", Games.SCOPE_GAMES_LITE)));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper lets the click's handler run before the caller asserts on its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T handlerField(String name) throws Exception {
        Field field = GamesHandler.class.getDeclaredField(name);
        field.setAccessible(true);
        // Works only while Global.gameListener is a GamesHandler, which launch ensures.
        return (T) field.get(Global.gameListener);
    }

    private SharedPreferences store() {
        // Mode 0 is MODE_PRIVATE; this is the store that room, invitation and message data are
        // written to.
        return activity.getSharedPreferences("data_store", 0);
    }

    private void pickPlayers(String... ids) {
        // Answers the player picker, request 10000, with the chosen player ids under
        // EXTRA_PLAYER_IDS.
        activity.onActivityResult(10000, RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(asList(ids))));
    }

    @Test
    public void startJoinsTheGameToGamesHandlerAndTheScreenHeight() {
        launch(null);
        assertTrue(activity.getApplicationListener() instanceof AnimalGame);
        assertTrue(Global.gameListener instanceof GamesHandler);
        // 700 dp at xhdpi is 1400 px: the banner band is sized from dp.
        assertEquals(700, Global.getScreenHeightDp());
    }

    @Test
    public void signInConnectsAndACancelledOneShowsTheErrorAndClearsTheClients() {
        launch(null);
        assertFalse(Global.isSignedIn());
        // While signed out, asking for achievements opens the Google sign-in screen under request
        // 9001.
        Global.showAchievements();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started(9001).getAction());

        signIn();
        assertTrue(Global.isSignedIn());
        // Signing in builds the clients, and the invitations client logs one registration.
        assertEquals(1, logs("InvitationsClient").size());

        // A cancelled sign-in result shows its status in an error dialog and drops the clients,
        // while the account is still counted as signed in.
        activity.onActivityResult(9001, RESULT_CANCELED, new Intent());
        assertEquals("unknown status code: 12501 (12501)", dialogMessage());
        // Still signed in, but without clients the achievements button opens nothing.
        Global.showAchievements();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The next resume connects the same kept account object, which builds the clients again.
        controller.pause();
        controller.resume();
        assertEquals(2, logs("InvitationsClient").size());
        Global.showAchievements();
        // Once the clients are rebuilt, the same call opens the achievements screen under request
        // 5001.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started(5001).getAction());
    }

    @Test
    public void achievementsAndLeaderboardsScreensOpenWhenSignedIn() {
        launch(null);
        // Leaderboards also start the sign-in screen under 9001 when signed out.
        Global.showLeaderboards();
        started(9001);
        signIn();
        Global.showAchievements();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started(5001).getAction());
        Global.showLeaderboards();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", started(5001).getAction());
    }

    @Test
    public void gameResultsGoToTheIdsOfTheirResIdsArraysOnlyWhenSignedIn() {
        launch(null);
        // Before sign-in none of these calls reaches a client: all three tags stay empty.
        Global.unlockAchievement(0);
        Global.incrementAchievement(1, 1);
        Global.submitScore(100, 0);
        Global.incrementEvent(0, 1);
        assertTrue(logs("AchievementsClient").isEmpty() && logs("LeaderboardsClient").isEmpty()
                && logs("EventsClient").isEmpty());

        signIn();
        // Each index is mapped to an id: achievement 14 becomes achievement_14, leaderboard 2
        // becomes leaderboard_2 and event 13 becomes event_13. submitScore takes the score first
        // and the leaderboard index second.
        Global.unlockAchievement(14);
        Global.incrementAchievement(21, 2);
        Global.submitScore(1234, 2);
        Global.incrementEvent(13, 5);
        assertEquals(asList("unlock achievement_14", "increment achievement_21 by 2"), logs("AchievementsClient"));
        assertEquals(asList("submitScore leaderboard_2 1234"), logs("LeaderboardsClient"));
        assertEquals(asList("increment event_13 by 5"), logs("EventsClient"));
    }

    @Test
    public void signOutTellsWhenSignedOutAndAsksFirstWhenSignedIn() {
        launch(null);
        Global.logout();
        // Sign-out while signed out only shows this notice; there is nothing to confirm.
        assertEquals("You are not signed in.", dialogMessage());

        signIn();
        Global.logout();
        assertEquals("Sign out of Google Play Games?", dialogMessage());
        // The negative button keeps the account, so the next unlock still reaches the client, with
        // index 0 written as achievement_00.
        click(DialogInterface.BUTTON_NEGATIVE);
        Global.unlockAchievement(0);
        assertEquals(asList("unlock achievement_00"), logs("AchievementsClient"));

        Global.logout();
        // The positive button signs out, after which unlocks are dropped and the log keeps its
        // single entry.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Global.isSignedIn());
        Global.unlockAchievement(0);
        assertEquals(1, logs("AchievementsClient").size());
    }

    @Test
    public void resumeSignsInSilentlyWithTheKeptAccountAndPauseUnregisters() {
        launch(null);
        // Without a kept account the first resume's silent sign-in fails and no client is built.
        assertTrue(logs("GPGS_Handler").contains("signInSilently(): [failure] " + new ApiException(4)));
        assertTrue(logs("InvitationsClient").isEmpty());
        signIn();
        // A second pause would wait for a GL thread that never draws, so only one is made.
        controller.pause();
        controller.resume();
        List<String> invitations = logs("InvitationsClient");
        // The launch gives no registration, sign-in registers, pause unregisters and resume
        // registers again: three entries in that order.
        assertEquals(3, invitations.size());
        assertTrue(invitations.get(0).startsWith("registerInvitationCallback"));
        assertTrue(invitations.get(1).startsWith("unregisterInvitationCallback"));
        assertTrue(invitations.get(2).startsWith("registerInvitationCallback"));
        Global.unlockAchievement(0);
        // Unlocks still reach the achievements client after the resume.
        assertEquals(1, logs("AchievementsClient").size());
    }

    @Test
    public void invitationsFromTheLaunchIntentAndTheInboxAreAccepted() {
        // An invitation in the launch intent is held until sign-in and then accepted, which opens
        // the waiting room (10002) with the invitation id as room id.
        Invitation launchInvitation = new Invitation("inv1", FRIEND, 1000L);
        launch(new Intent(Intent.ACTION_MAIN).putExtra(Multiplayer.EXTRA_INVITATION, launchInvitation));
        signIn();
        assertEquals("inv1", started(10002).getStringExtra("room_id"));

        // An invitation chosen from the inbox (10001) is accepted the same way.
        activity.onActivityResult(10001, RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_INVITATION, new Invitation("inv2", FRIEND, 2000L)));
        assertEquals("inv2", started(10002).getStringExtra("room_id"));
        // A result without an invitation extra starts nothing.
        activity.onActivityResult(10001, RESULT_OK, new Intent().putExtra("other", 1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void roomCallbacksMessagesAndInvitationChangesReachTheDataStore() throws Exception {
        launch(null);
        signIn();
        pickPlayers("friend1");
        Intent waitingRoom = started(10002);
        // The room lists the signed-in player first, then the picked players, by participant id.
        assertEquals(asList("p_player1", "p_friend1"), waitingRoom.getStringArrayListExtra("participant_ids"));
        String roomId = waitingRoom.getStringExtra("room_id");

        // roomConfig is built when the room is created from the picker's result.
        RoomConfig config = handlerField("roomConfig");
        ArrayList<Participant> people = new ArrayList<>(asList(
                new Participant("p_player1", "player1", "Player One", "icon-player1"), FRIEND));
        Room room = new Room(roomId, 3, people);
        // Callbacks are fired in the order a room passes through: a peer joins, the player
        // connects, the room reports connected, a message arrives.
        config.getRoomStatusUpdateCallback().onPeerJoined(room, asList("p_friend1"));
        config.getRoomStatusUpdateCallback().onConnectedToRoom(room);
        config.getRoomUpdateCallback().onRoomConnected(GamesCallbackStatusCodes.OK, room);
        config.getOnMessageReceivedListener().onRealTimeMessageReceived(
                new RealTimeMessage("p_friend1", new byte[] {1, 2, 3}));
        InvitationCallback invitations = handlerField("invitationCallback");
        // inv3 becomes the held invitation. Removing an id other than the held one writes nothing,
        // while removing inv3 leaves inv3 = true in the store.
        invitations.onInvitationReceived(new Invitation("inv3", FRIEND, 3000L));
        invitations.onInvitationRemoved("inv-other");
        invitations.onInvitationRemoved("inv3");

        // Leaving flushes and closes the store.
        activity.onActivityResult(10002, GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
        // Leaving from the waiting room logs onLeftRoom with code 0 before the store is checked.
        assertTrue(logs("GPGS_Handler").contains("onLeftRoom, code 0"));
        SharedPreferences store = store();
        // The win, round and draw records each hold the room id, status 3, and JSON arrays of
        // participant ids and icon images, in room order. No loss record is written.
        for (String kind : asList("win", "round", "draw")) {
            assertEquals(roomId, store.getString(kind + ".id", null));
            assertEquals(3, store.getInt(kind + ".status", -1));
            assertEquals("[\"p_player1\",\"p_friend1\"]", store.getString(kind + ".participants", null));
            assertEquals("[\"icon-player1\",\"icon-friend1\"]", store.getString(kind + ".images", null));
        }
        assertFalse(store.contains("loss.id"));
        // The received invitation's sender name, icon and time are kept under the invitation keys.
        assertEquals("Friend", store.getString("invitation.name", null));
        assertEquals("icon-friend1", store.getString("invitation.icon", null));
        assertEquals(3000L, store.getLong("invitation.time", 0));
        assertTrue(store.getBoolean("inv3", false));
        assertFalse(store.contains("inv-other"));
        // A real-time message is saved as a file named after the sender's participant id, holding
        // the raw bytes.
        assertArrayEquals(new byte[] {1, 2, 3},
                Files.readAllBytes(new File(activity.getFilesDir(), "p_friend1").toPath()));
    }

    @Test
    public void cancelsErrorsAndDisconnectsLeaveNoRoomBehind() throws Exception {
        launch(null);
        signIn();
        InvitationCallback invitations = handlerField("invitationCallback");
        // An invitation arrives and then the player picker is cancelled, before a new pick opens a
        // room.
        invitations.onInvitationReceived(new Invitation("inv4", FRIEND, 4000L));
        activity.onActivityResult(10000, RESULT_CANCELED, null);
        pickPlayers("friend1");
        // The cancelled picker's clear dropped the invitation before the picker's close committed.
        assertFalse(store().contains("invitation.id"));
        String roomId = started(10002).getStringExtra("room_id");

        RoomConfig config = handlerField("roomConfig");
        Room room = new Room(roomId, 3, new ArrayList<>(asList(FRIEND)));
        // With status 6000, room creation and joining start no further activity.
        config.getRoomUpdateCallback().onRoomCreated(6000, room);
        config.getRoomUpdateCallback().onJoinedRoom(6000, room);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // An OK result from the waiting room does not leave the room; only the cancelled one does.
        activity.onActivityResult(10002, RESULT_OK, null);
        assertFalse(logs("GPGS_Handler").contains("Leaving room."));
        activity.onActivityResult(10002, RESULT_CANCELED, null);
        assertTrue(logs("GPGS_Handler").contains("onLeftRoom, code 0"));

        // A room the service dropped has nothing left to leave: the store is cleared, not closed.
        pickPlayers("friend1");
        started(10002);
        config = handlerField("roomConfig");
        config.getRoomStatusUpdateCallback().onPeerJoined(room, asList("p_friend1"));
        // The room is dropped after a peer joined. The cancel that follows takes no leave, so the
        // onLeftRoom count stays at 1 and no win or loss record is kept.
        config.getRoomStatusUpdateCallback().onDisconnectedFromRoom(room);
        activity.onActivityResult(10002, RESULT_CANCELED, null);
        pickPlayers("friend1");
        assertFalse(store().contains("win.id") || store().contains("loss.id"));
        assertEquals(1, Collections.frequency(logs("GPGS_Handler"), "onLeftRoom, code 0"));
    }

    @Test
    public void showErrorNamesEachListedStatusAndStaysSilentForStatusZero() throws Exception {
        launch(null);
        // showError is private, so it is called reflectively on the handler joined to Global.
        Method showError = GamesHandler.class.getDeclaredMethod("showError", Exception.class, String.class);
        showError.setAccessible(true);
        Object[][] cases = {
                {8, "An internal error occurred."},
                {26595, "This match has already been rematched."},
                {26506, "The network operation failed."},
                {26591, "This match is no longer active."},
                {26597, "This match was changed on this device and is not yet synced."},
                {26581, "Only testers of this game can play with others before it is published."},
                {7, "Unexpected status: NETWORK_ERROR"}};
        for (Object[] c : cases) {
            ApiException e = new ApiException((Integer) c[0]);
            showError.invoke(Global.gameListener, e, "failed");
            // The message is the caller's text with the status code and the exception, then, on a
            // new line, the text chosen for that status. Unlisted codes such as 7 fall back to
            // "Unexpected status" with the status name.
            assertEquals("failed (status " + c[0] + ", " + e + ")\n" + c[1], dialogMessage());
        }
        int shown = ShadowDialog.getShownDialogs().size();
        // Status 0 and exceptions that are not ApiException show no dialog, so the count of shown
        // dialogs is unchanged.
        showError.invoke(Global.gameListener, new ApiException(0), "failed");
        showError.invoke(Global.gameListener, new IllegalStateException(), "failed");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
