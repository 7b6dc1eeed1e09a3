/*
 * Connects the game to Google Sign-In and Play Games (achievements, leaderboards, events,
 * invitations and real-time rooms) and reports room and invitation events to a DataStore.
 * initialize must run first, since it sets the sign-in client and the callback that the other
 * paths dereference. onResume tries silent sign-in and login starts the interactive flow, whose
 * result comes back through onActivityResult; both end in onConnected, which builds the
 * per-account clients, or onDisconnected, which nulls them. Rooms start from activity results or
 * invitations, and room callbacks refresh participants and pass room id, status, participant ids
 * and icon URLs to the DataStore.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import bck.pg.android.R;

import bck.platform.DataStore;
import bck.platform.GameListener;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The overridden GameListener methods (logout, isSignedIn and the achievement, leaderboard and
 * event calls) form the game-facing side of this handler.
 */
public class GamesHandler implements GameListener {
    private static final String TAG = "GPGS_Handler";

    /**
     * Built once in initialize and kept by onDisconnected; startSignInIntent, signInSilently and
     * signOut dereference it, so initialize must run before them.
     */
    private GoogleSignInClient signInClient = null;
    /**
     * These three clients are null until onConnected and set back to null by onDisconnected; the
     * public methods that use them return quietly while they are null.
     */
    private AchievementsClient achievementsClient = null;
    private LeaderboardsClient leaderboardsClient = null;
    private EventsClient eventsClient = null;
    /**
     * Unlike the three above, realTimeClient and invitationsClient are rebuilt only when
     * onConnected receives a different account object; acceptInvitation and onSelectPlayersResult
     * call realTimeClient directly, so they need a connected state.
     */
    private RealTimeMultiplayerClient realTimeClient = null;
    private InvitationsClient invitationsClient = null;
    /**
     * Filled asynchronously by the players lookup in onConnected and used to find this player's
     * participant id in a room.
     */
    private String playerId;

    /**
     * Set by onRoomCreated, or by onConnectedToRoom while still null; cleared by
     * onDisconnectedFromRoom and when a leave completes. leaveRoom treats null as no room to
     * leave.
     */
    String roomId = null;
    boolean connecting = false;

    /**
     * Replaced by each room update that passes a Room; the icon URL lists are built in this list's
     * order.
     */
    ArrayList<Participant> participants = null;
    String myParticipantId = null;
    /**
     * Holds only the most recently received invitation id, which onInvitationRemoved compares
     * against.
     */
    String invitationId = null;

    /**
     * Registered in onConnected and unregistered in onPause, so invitations are only delivered
     * between those two calls.
     */
    private InvitationCallback invitationCallback = new InvitationCallback() {
        @Override
        public void onInvitationReceived(@NonNull Invitation invitation) {
            // Stored first so a later onInvitationRemoved for this same id can be matched.
            invitationId = invitation.getInvitationId();
            Participant participant = invitation.getInviter();
            String name = participant.getDisplayName();
            String icon = participant.getIconImageUrl();
            String id = invitation.getInvitationId();
            long time = invitation.getCreationTimestamp();
            // The inviter's display name and icon URL, the invitation id and its creation
            // timestamp go to recordPurchase unchanged.
            callback.recordPurchase(name, icon, id, time);
        }

        @Override
        public void onInvitationRemoved(@NonNull String invitationId) {
            // Only the last received invitation is tracked: after invitations A then B arrive,
            // removing A changes nothing, while removing B clears the field and calls loadKey with
            // B.
            if (GamesHandler.this.invitationId != null) {
                if (GamesHandler.this.invitationId.equals(invitationId)) {
                    GamesHandler.this.invitationId = null;
                    callback.loadKey(invitationId);
                }
            }
        }
    };

    /**
     * Compared by reference in onConnected to decide whether the room and invitation clients must
     * be rebuilt.
     */
    GoogleSignInAccount account = null;

    /*
     * RoomStatusUpdateCallback
     * ============================================================================================
     */

    private RoomStatusUpdateCallback roomStatusCallback = new RoomStatusUpdateCallback() {
        @Override
        public void onConnectedToRoom(Room room) {
            log("onConnectedToRoom.");

            // get participants and my ID:
            participants = room.getParticipants();
            // Depends on playerId, which onConnected fetches asynchronously; a room connection
            // before that lookup finishes uses whatever playerId holds at that moment.
            myParticipantId = room.getParticipantId(playerId);

            // Keeps an id onRoomCreated already stored; a joined room, where onJoinedRoom does not
            // set roomId, gets its id here.
            if (roomId == null) roomId = room.getRoomId();
            log("Room ID: " + roomId);
            log("My ID " + myParticipantId);
            log("<< CONNECTED TO ROOM>>");

            // One icon URL per participant, in the order of participants, so a two-player room
            // gives a two-element list.
            ArrayList<String> iconUrls = new ArrayList<>();
            for (Participant p : participants) { iconUrls.add(p.getIconImageUrl()); }

            // Sends the same four values as the other room reports, this time through recordRound.
            callback.recordRound(room.getRoomId(), room.getStatus(), room.getParticipantIds(), iconUrls);
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            // Clearing these makes a later leaveRoom take its early path, which calls
            // callback.clear instead of leaving.
            roomId = null;
            roomConfig = null;

            ArrayList<String> iconUrls = new ArrayList<>();
            for (Participant p : participants) { iconUrls.add(p.getIconImageUrl()); }

            // Reported through recordLoss with the same four values as the other room reports.
            callback.recordLoss(room.getRoomId(), room.getStatus(), room.getParticipantIds(), iconUrls);
        }

        @Override
        public void onPeerDeclined(Room room, @NonNull List<String> participantIds) {
            // Every peer and room status change in this callback goes through applyRoom, which
            // refreshes participants and reports the room through recordWin.
            applyRoom(room);
        }

        @Override
        public void onPeerInvitedToRoom(Room room, @NonNull List<String> participantIds) {
            applyRoom(room);
        }

        // Peer-to-peer connection changes are ignored; only the Room-based callbacks report state.
        @Override
        public void onP2PDisconnected(@NonNull String participant) {
        }

        @Override
        public void onP2PConnected(@NonNull String participant) {
        }

        @Override
        public void onPeerJoined(Room room, @NonNull List<String> participantIds) {
            applyRoom(room);
        }

        @Override
        public void onPeerLeft(Room room, @NonNull List<String> peersWhoLeft) {
            applyRoom(room);
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            applyRoom(room);
        }

        @Override
        public void onRoomConnecting(Room room) {
            applyRoom(room);
        }

        @Override
        public void onPeersConnected(Room room, @NonNull List<String> peers) {
            applyRoom(room);
        }

        @Override
        public void onPeersDisconnected(Room room, @NonNull List<String> peers) {
            applyRoom(room);
        }
    };

    private RoomUpdateCallback roomUpdateCallback = new RoomUpdateCallback() {
        // Room create operation finished.
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            log("onRoomCreated(" + statusCode + ", " + room + ")");
            // On a non-OK status the room is not recorded and no waiting room opens; removeKey
            // receives a text such as onRoomCreated(status, room), built from the same values as
            // the log line.
            if (statusCode != GamesCallbackStatusCodes.OK) {
                log("*** Error: onRoomCreated, status " + statusCode);
                callback.removeKey("onRoomCreated(" + statusCode + ", " + room + ")");
                return;
            }

            // roomId is stored before the waiting room opens, so leaving from that screen can find
            // the room.
            roomId = room.getRoomId();
            showWaitingRoom(room);
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            log("onRoomConnected(" + statusCode + ", " + room + ")");
            // Same failure handling as onRoomCreated, with this method's name in the text passed
            // to removeKey.
            if (statusCode != GamesCallbackStatusCodes.OK) {
                log("*** Error: onRoomConnected, status " + statusCode);
                callback.removeKey("onRoomConnected(" + statusCode + ", " + room + ")");
                return;
            }
            // applyRoom reports through recordWin and refreshes participants, so the icon list
            // below comes from this room; recordDraw then gets the same four values.
            applyRoom(room);

            ArrayList<String> iconUrls = new ArrayList<>();
            for (Participant p : participants) { iconUrls.add(p.getIconImageUrl()); }

            callback.recordDraw(room.getRoomId(), room.getStatus(), room.getParticipantIds(), iconUrls);
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            log("onJoinedRoom(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                log("*** Error: onRoomConnected, status " + statusCode);
                callback.removeKey("onJoinedRoom(" + statusCode + ", " + room + ")");
                return;
            }
            // Unlike onRoomCreated, roomId is not set here; onConnectedToRoom fills it in once
            // connected.
            showWaitingRoom(room);
        }

        @Override
        public void onLeftRoom(int statusCode, @NonNull String roomId) {
            log("onLeftRoom, code " + statusCode);
            // flush is called for every leave result, whatever statusCode is.
            callback.flush();
        }
    };

    /**
     * Starts at -1; leaveRoom sets it to 0 each time it runs.
     */
    int roomLeaveState = -1;

    int counter = 0;
    Map<String, Integer> stepCounts = new HashMap<>();
    Set<String> seenIds = new HashSet<>();

    OnRealTimeMessageReceivedListener messageListener = new OnRealTimeMessageReceivedListener() {
        // Called when we receive a real-time message from the network.
        @Override
        public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
            byte[] buffer = realTimeMessage.getMessageData();
            String sender = realTimeMessage.getSenderParticipantId();
            // new String(buffer) decodes with the platform default charset for the log only; the
            // raw bytes and the sender participant id go to saveFile unchanged.
            log("Message received: " + new String(buffer));

            callback.saveFile(buffer, sender);
        }
    };

    /**
     * The activity serves as Context for the clients and resources, as owner of the dialogs and
     * activity results, and for runOnUiThread.
     */
    private AndroidApplication androidApp = null;
    /**
     * Null until initialize; the room, invitation and message handlers call it directly, so
     * initialize must come before any of them fire.
     */
    private DataStore callback = null;

    /**
     * Only stores the application; no client exists until initialize and onConnected run.
     */
    public GamesHandler(AndroidApplication androidApplication) {
        this.androidApp = androidApplication;
    }

    /**
     * Both lists are emptied whenever applyRoom receives a null room.
     */
    ArrayList<byte[]> pendingMessages = new ArrayList<>();
    ArrayList<String> pendingIds = new ArrayList<>();

    /**
     * The config of the last create or join, passed back to leave together with roomId; cleared
     * when the room disconnects or a leave completes.
     */
    RoomConfig roomConfig;

    void applyRoom(Room room) {
        // A non-null room refreshes participants and is reported; a null room resets the
        // room-related state instead.
        if (room != null) {
            participants = room.getParticipants();

            ArrayList<String> iconUrls = new ArrayList<>();
            for (Participant p : participants) { iconUrls.add(p.getIconImageUrl()); }

            callback.recordWin(room.getRoomId(), room.getStatus(), room.getParticipantIds(), iconUrls);
        } else {
            // Resets participants, both pending lists and roomActive, but leaves roomId and
            // roomConfig as they are.
            participants = null;
            pendingMessages.clear();
            pendingIds.clear();
            roomActive = false;
        }
    }

    public void initialize(DataStore callback) {
        log("init");

        // Stored before the sign-in client is built; every later DataStore report goes through
        // this reference.
        this.callback = callback;

        // isSignedIn requires an account granted SCOPE_GAMES_LITE, so this requested scope is what
        // lets it report true after sign-in.
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Games.SCOPE_GAMES_LITE)
                        .requestEmail()
                        .build();

        // Create the client used to sign in to Google services.
        signInClient = GoogleSignIn.getClient(androidApp, gso);
    }

    public void login() {
        log("login");
        try {
            // Posted to the UI thread so callers on the game thread can use it; the result later
            // arrives in onActivityResult under RC_SIGN_IN.
            androidApp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startSignInIntent();
                }
            });
        } catch (Exception Ex) {
            // Only exceptions from runOnUiThread are caught here; when already on the UI thread
            // that includes the runnable, since it then runs immediately.
            Ex.printStackTrace();
        }
    }

    @Override
    public void logout() {
        // Runs the sign-out confirmation flow. When not signed in it only shows an informational
        // dialog.
        log("logout");

        try {
            androidApp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The signed-in check runs on the UI thread, just before the dialog is chosen.
                    if (!isSignedIn()) {
                        String message = GamesHandler.this.getString(R.string.signout_already);

                        new AlertDialog.Builder(androidApp)
                                .setMessage(message)
                                .setNeutralButton(android.R.string.ok, null)
                                .show();

                    } else {
                        // Yes leads to signOut; No only closes the dialog.
                        String message = GamesHandler.this.getString(R.string.signout_check);

                        new AlertDialog.Builder(androidApp)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // The click handler already runs on the UI thread,
                                                    // so runOnUiThread calls signOut at once rather than
                                                    // queueing it.
                                                    androidApp.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            signOut();
                                                        }
                                                    });
                                                } catch (Exception Ex) {
                                                    Ex.printStackTrace();
                                                }
                                            }
                                        })
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                    }
                }
            });
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    // Start the sign-in flow.
    public void startSignInIntent() {
        log("signIn()");
        // Needs initialize to have built signInClient.
        Intent intent = signInClient.getSignInIntent();
        // The chosen account comes back through onActivityResult, which passes RC_SIGN_IN results
        // on to onConnected or onDisconnected.
        androidApp.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void signOut() {
        // Returns without contacting the sign-in client when no games-scoped account exists.
        if (!isSignedIn()) {
            log("signOut() called, but was not signed in!");
            return;
        }

        // Attaching the listener with the activity scopes it to that activity, so the Tasks API
        // removes it if the activity stops before completion.
        signInClient.signOut().addOnCompleteListener(androidApp,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        if (!successful) {
                            showError(task.getException(), "signOut() failed!");
                        } else {
                            log("signOut(): success");
                        }
                        // onDisconnected runs on both outcomes, so the per-account clients are
                        // dropped even if sign-out failed.
                        onDisconnected();
                    }
                });
    }

    public void signInSilently() {
        log("signInSilently()");

        // A failed silent attempt only logs and clears the clients; it does not open the
        // interactive sign-in.
        signInClient.silentSignIn().addOnCompleteListener(androidApp,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            log("signInSilently(): [success]");
                            GoogleSignInAccount account = task.getResult();
                            onConnected(account);
                        } else {
                            log("signInSilently(): [failure] " + task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    @Override
    public boolean isSignedIn() {
        // Both lookups must return an account; the second requires one holding SCOPE_GAMES_LITE.
        return GoogleSignIn.getLastSignedInAccount(androidApp) != null
                && GoogleSignIn.getAccountForScopes(androidApp, Games.SCOPE_GAMES_LITE) != null;
    }
    @Override
    public void showAchievements() {
        // When signed out it starts the interactive login instead; when signed in but before
        // onConnected, it does nothing.
        if (isSignedIn()) {
            if (achievementsClient == null) return;
            achievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // RC_UNUSED has no branch in onActivityResult, so the result of the
                            // achievements screen is ignored.
                            androidApp.startActivityForResult(intent, RC_UNUSED);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // showError opens a dialog only for an ApiException with a nonzero
                            // status.
                            showError(exception, getString(R.string.achievements_exception));
                        }
                    });
        } else {
            login();
        }
    }

    @Override
    public void unlockAchievement(int achievement) {
        if (isSignedIn()) {
            if (achievementsClient == null) return;
            // Unlocks are dropped, not queued, while signed out. achievement must be a valid index
            // into ResIds.achievementIds, or an ArrayIndexOutOfBoundsException is thrown.
            achievementsClient.unlock(getString(ResIds.achievementIds[achievement]));
        }
    }

    @Override
    public void incrementAchievement(int achievement, int steps) {
        // Like unlockAchievement, a call while signed out or before onConnected is dropped rather
        // than queued.
        if (isSignedIn()) {
            if (achievementsClient == null) return;
            // steps is added to the achievement's current steps, and the same index rule as
            // unlockAchievement applies to achievement.
            achievementsClient.increment(getString(ResIds.achievementIds[achievement]), steps);
        }
    }
    @Override
    public void showLeaderboards() {
        // Like showAchievements, but opens the all-leaderboards screen.
        if (isSignedIn()) {
            // A null client before onConnected returns without falling back to login.
            if (leaderboardsClient == null) return;
            leaderboardsClient.getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Its result is ignored in onActivityResult, like the achievements
                            // screen.
                            androidApp.startActivityForResult(intent, RC_UNUSED);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            showError(exception, getString(R.string.leaderboards_exception));
                        }
                    });
        } else {
            login();
        }
    }

    @Override
    public void submitScore(int leaderboard, long score) {
        if (isSignedIn()) {
            // Dropped while signed out or before onConnected; leaderboard must be a valid index
            // into ResIds.leaderboardIds.
            if (leaderboardsClient == null) return;
            // score is submitted unchanged as the raw score for the leaderboard picked by index.
            leaderboardsClient.submitScore(getString(ResIds.leaderboardIds[leaderboard]), score);
        }
    }

    @Override
    public void incrementEvent(int event, int amount) {
        if (isSignedIn()) {
            if (eventsClient == null) return;
            // event must be a valid index into ResIds.eventIds and amount is added to that event's
            // count; calls are dropped while signed out or before onConnected.
            eventsClient.increment(getString(ResIds.eventIds[event]), amount);
        }
    }

    public void showWaitingRoom(Room room) {
        // Integer.MAX_VALUE makes the waiting room wait for every participant rather than a fixed
        // count. realTimeClient must be non-null, which holds only between onConnected and
        // onDisconnected.
        final int MIN_PLAYERS = Integer.MAX_VALUE;
        realTimeClient.getWaitingRoomIntent(room, MIN_PLAYERS)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // onActivityResult handles RC_WAITING_ROOM: OK only logs, while leaving or
                        // cancelling the waiting room calls leaveRoom.
                        androidApp.startActivityForResult(intent, RC_WAITING_ROOM);
                    }
                })
                .addOnFailureListener(failureListener("There was a problem getting the waiting room!"));
    }

    public void acceptInvitation(String invitationId) {
        log("Accepting invitation: " + invitationId);
        // Stored so leaveRoom can pass it back; it uses the same update, message and status
        // handlers as a created room, so joined rooms report to the same DataStore methods.
        roomConfig = RoomConfig.builder(roomUpdateCallback)
                .setInvitationIdToAccept(invitationId)
                .setOnMessageReceivedListener(messageListener)
                .setRoomStatusUpdateCallback(roomStatusCallback)
                .build();
        // Only success is logged here; the join outcome itself arrives in onJoinedRoom.
        realTimeClient.join(roomConfig)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) { log("Room Joined Successfully!"); }
                });
    }


    private void onSelectPlayersResult(int response, Intent data) {
        // Any result other than RESULT_OK, such as the player backing out, calls callback.clear
        // and creates no room.
        if (response != Activity.RESULT_OK) {
            log("*** select players UI cancelled, " + response);
            callback.clear();
            return;
        }
        log("Select players UI succeeded.");

        // get the invitee list
        ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        log("Invitee count: " + invitees.size());

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        // Both default to 0 when absent, and criteria are built only if either is positive: min 1
        // and max 1 asks for one automatched opponent, while 0 and 0 leaves autoMatchCriteria null
        // so only the chosen players are invited.
        int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            log("Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        log("Creating room...");
        // callback.close runs before the room is requested.
        callback.close();
        roomConfig = RoomConfig.builder(roomUpdateCallback)
                .addPlayersToInvite(invitees)
                .setOnMessageReceivedListener(messageListener)
                .setRoomStatusUpdateCallback(roomStatusCallback)
                .setAutoMatchCriteria(autoMatchCriteria).build();
        // The returned task is not observed; room progress is reported through roomUpdateCallback,
        // starting with onRoomCreated.
        realTimeClient.create(roomConfig);
        log("Room created, waiting for it to be ready...");
    }

    // Handle the result of the invitation inbox UI by accepting the chosen invitation.
    private void onInvitationInboxResult(int response, Intent data) {
        // Same cancel handling as the select-players result: callback.clear and nothing accepted.
        if (response != Activity.RESULT_OK) {
            log("*** invitation inbox UI cancelled, " + response);
            callback.clear();
            return;
        }

        log("Invitation inbox UI succeeded.");
        // Reads the chosen invitation from the result extras; a null invitation accepts nothing.
        Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

        // accept invitation
        if (inv != null) acceptInvitation(inv.getInvitationId());
    }

    public void leaveRoom() {
        androidApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Leaving room.");
                // Set on every call, before checking whether a room exists.
                roomLeaveState = 0;
                // With no room id or no connected client there is nothing to leave, so the
                // DataStore gets clear instead of close.
                if (roomId == null || realTimeClient == null) {
                    callback.clear();
                    return;
                }
                // roomId and roomConfig are cleared only once the leave task completes, on success
                // or failure.
                realTimeClient.leave(roomConfig, roomId)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                roomId = null;
                                roomConfig = null;
                            }
                        });
                // close is called right after the leave is requested, before it completes.
                callback.close();
            }
        });
    }

    public void onResume() {
        log("onResume()");
        // Silent sign-in on every resume; the result lands in onConnected or onDisconnected.
        signInSilently();
    }

    public void onPause() {
        log("onPause()");

        // Pairs with the registration in onConnected; resume triggers a new sign-in, which
        // registers the callback again.
        if (invitationsClient != null)
            invitationsClient.unregisterInvitationCallback(invitationCallback);
    }

    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        log("onConnected(): connected to Google APIs");

        // Popups from the games client are attached to the activity's root decor view.
        Games.getGamesClient(androidApp, googleSignInAccount)
                .setViewForPopups(androidApp.getWindow().getDecorView());
        // These three clients are rebuilt on every connect, even for the same account object.
        achievementsClient = Games.getAchievementsClient(androidApp, googleSignInAccount);
        leaderboardsClient = Games.getLeaderboardsClient(androidApp, googleSignInAccount);
        eventsClient = Games.getEventsClient(androidApp, googleSignInAccount);

        // A reference comparison: only a different account object rebuilds the room and invitation
        // clients and fetches playerId again. onDisconnected resets account, so the next connect
        // rebuilds them.
        if (account != googleSignInAccount ) {
            account = googleSignInAccount;

            realTimeClient = Games.getRealTimeMultiplayerClient(androidApp, googleSignInAccount);
            invitationsClient = Games.getInvitationsClient(androidApp, googleSignInAccount);
            // get the playerId from the PlayersClient
            Games.getPlayersClient(androidApp, account)
                    .getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            // playerId is stored first, then callback.clear is called.
                            playerId = player.getPlayerId();
                            callback.clear();
                        }
                    })
                    .addOnFailureListener(
                            failureListener("There was a problem getting the player id!"));
        }

        // Registered on every connect, pairing with the unregistration in onPause;
        // invitationsClient is non-null here because it was built either just above or on an
        // earlier connect with this same account object.
        invitationsClient.registerInvitationCallback(invitationCallback);
        // Check the activation hint for a pending room invitation
        GamesClient gamesClient = Games.getGamesClient(androidApp, googleSignInAccount);
        // The activation hint may carry an invitation under EXTRA_INVITATION; one with an id is
        // accepted at once, without going through the invitation inbox.
        gamesClient.getActivationHint()
                .addOnSuccessListener(new OnSuccessListener<Bundle>() {
                    @Override
                    public void onSuccess(Bundle hint) {
                        if (hint != null) {
                            Invitation invitation =
                                    hint.getParcelable(Multiplayer.EXTRA_INVITATION);

                            if (invitation != null && invitation.getInvitationId() != null) {
                                // accept the invitation from the hint
                                Log.d(TAG, "onConnected: connection hint has a room invite!");
                                acceptInvitation(invitation.getInvitationId());
                            }
                        }
                    }
                })
                .addOnFailureListener(
                        failureListener("There was a problem getting the activation hint!"));
    }

    public void onDisconnected() {
        log("onDisconnected()");

        // signInClient is kept; account is reset so that a later connect, even with the same
        // account object, rebuilds the room and invitation clients.
        account = null;
        achievementsClient = null;
        leaderboardsClient = null;
        eventsClient = null;
        realTimeClient = null;
        invitationsClient = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes without a branch, such as RC_UNUSED, are ignored.
        if (requestCode == RC_SIGN_IN) {

            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult with ApiException.class throws the ApiException itself on failure,
                // which the catch turns into a dialog.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // The dialog text becomes the library's name for the status code followed by the
                // numeric code in parentheses, as in NAME (n).
                String status = CommonStatusCodes.getStatusCodeString(apiException.getStatusCode());
                status = status + " (" + apiException.getStatusCode() + ")";
                if (status == null || status.isEmpty()) {
                    message = getString(R.string.signin_other_error) + " (" + apiException.getStatusCode() + ")";
                } else {
                    message = status;
                }

                // Clients are cleared before the dialog opens, so a failed attempt leaves the
                // handler signed out.
                onDisconnected();

                new AlertDialog.Builder(androidApp)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        } else if (requestCode == RC_SELECT_PLAYERS) {
            // we got the result from the "select players" UI -- ready to create the room
            onSelectPlayersResult(resultCode, data);
        } else if (requestCode == RC_INVITATION_INBOX) {
            // we got the result from the "select invitation" UI (invitation inbox). We're
            // ready to accept the selected invitation:
            onInvitationInboxResult(resultCode, data);
        } else if (requestCode == RC_WAITING_ROOM) {
            // we got the result from the "waiting room" UI.
            if (resultCode == Activity.RESULT_OK) {
                // ready to start playing
                log("Starting game (waiting room returned OK).");
            } else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                // player indicated that they want to leave the room
                leaveRoom();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the waiting room, for example with back, leaves the room just as
                // RESULT_LEFT_ROOM does.
                leaveRoom();
            }
        }
    }

    /**
     * Create a Failure Listener with a supplied message.
     *
     * @param message - The message to display if there is a failure
     * @return A new OnFailureLister
     */
    private OnFailureListener failureListener(final String message) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
               showError(exception, message);
            }
        };
    }

    /**
     * Show an error dialog for an exception.
     *
     * @param exception - The exception to display.
     * @param message - The message to display for this exception.
     */
    private void showError(Exception exception, String message) {
        // status stays 0 unless the exception is an ApiException, so other exceptions produce no
        // dialog.
        int status = 0;

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            status = apiException.getStatusCode();
        }

        String error;
        // A zero status leaves error null, and the method returns before building any text.
        if (status == 0) {
            error = null;
        } else {
            // Each listed status code picks its own string resource; any other nonzero code fills
            // unexpected_status with the library's name for that code.
            switch (status) {
                case 8:
                    error = getString(R.string.internal_error);
                    break;
                case 26595:
                    error = getString(R.string.match_error_already_rematched);
                    break;
                case 26506:
                    error = getString(R.string.network_error_operation_failed);
                    break;
                case 26591:
                    error = getString(R.string.match_error_inactive_match);
                    break;
                case 26597:
                    error = getString(R.string.match_error_locally_modified);
                    break;
                case 26581:
                    error = getString(R.string.status_multiplayer_error_not_trusted_tester);
                    break;
                default:
                    error = getString(R.string.unexpected_status,
                            GamesClientStatusCodes.getStatusCodeString(status));
                    break;
            }
        }

        if (error == null) {
            // No dialog should be shown.
            return;
        }

        // status_exception_error is formatted with the message, the numeric status and the
        // exception's string form, and the chosen detail text follows on a second line.
        String errorString = getString(R.string.status_exception_error,
                message, status, exception);

        new AlertDialog.Builder(androidApp)
                .setTitle("Error")
                .setMessage(errorString + "\n" + error)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    // Request codes for the UIs that we show with startActivityForResult:
    final static int RC_SIGN_IN = 9001;
    /**
     * onActivityResult dispatches on these codes; RC_UNUSED is passed for screens whose results
     * are not handled.
     */
    final static int RC_UNUSED = 5001;
    final static int RC_INVITATION_INBOX = 10001;
    final static int RC_WAITING_ROOM = 10002;
    final static int RC_SELECT_PLAYERS = 10000;

    /**
     * Only written by applyRoom, which sets it false for a null room.
     */
    boolean roomActive = false;


    /**
     * Forwards the format arguments to the activity's getString(int, Object...).
     */
    private String getString(int stringRes, Object... args) {
        return androidApp.getString(stringRes, args);
    }

    // Writes a message to the log
    private void log(String message) {
        // Each message goes both to Logcat at verbose level and to standard output.
        Log.v(TAG, message);
        System.out.println(message);
    }
}
