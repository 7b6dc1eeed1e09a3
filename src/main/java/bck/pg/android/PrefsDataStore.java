/*
 * Stores game flags, the latest result of each kind and the latest purchase record in private
 * preferences, and writes byte files to the app's files folder. Every key and record call only
 * stages a change on the one editor held in a field. So the order of clear, the staging calls and
 * flush or close decides what reaches storage, and a record of a kind overwrites the previous one
 * of that kind once it is applied.
 */
package bck.pg.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import bck.platform.DataStore;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * DataStore on SharedPreferences ("data_store"). Key and record changes gather in one editor until
 * flush applies them or close commits them; clear drops those still gathered as well as the stored
 * ones. saveFile writes at once, to a file named by type in the app's files folder. Each record kind
 * (win, loss, draw, round) keeps only its latest record, as kind.id, kind.status,
 * kind.participants and kind.images (the lists as JSON arrays); recordPurchase keeps the latest
 * invitation as invitation.name, .icon, .id and .time.
 */
public class PrefsDataStore implements DataStore {
    private static final String TAG = "PrefsDataStore";

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Shared by every staging method; clear replaces it, so changes staged on the previous editor
     * are never applied.
     */
    private SharedPreferences.Editor editor;

    public PrefsDataStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("data_store", Context.MODE_PRIVATE);
        // One editor is opened up front and reused by all later calls.
        editor = prefs.edit();
    }

    @Override
    public void loadKey(String aKey) {
        // A loaded key is stored as the boolean true; removeKey stages its deletion.
        editor.putBoolean(aKey, true);
    }

    @Override
    public void removeKey(String aKey) {
        editor.remove(aKey);
    }

    @Override
    public void clear() {
        editor = prefs.edit().clear();
    }

    @Override
    public void flush() {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // giving no result.
        editor.apply();
    }

    @Override
    public void close() {
        // commit writes synchronously; its success flag is not used.
        editor.commit();
    }

    @Override
    public void saveFile(byte[] data, String name) {
        // Try-with-resources closes the stream even if write fails; a file with the same name is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(data);
        } catch (IOException e) {
            // The error is only logged, so the caller gets no sign that the file was not written.
            Log.e(TAG, "saveFile " + name, e);
        }
    }

    @Override
    public void recordWin(String roomId, int status, ArrayList<String> participantIds, ArrayList<String> iconUrls) {
        record("win", roomId, status, participantIds, iconUrls);
    }

    @Override
    public void recordLoss(String roomId, int status, ArrayList<String> participantIds, ArrayList<String> iconUrls) {
        record("loss", roomId, status, participantIds, iconUrls);
    }

    @Override
    public void recordDraw(String roomId, int status, ArrayList<String> participantIds, ArrayList<String> iconUrls) {
        record("draw", roomId, status, participantIds, iconUrls);
    }

    @Override
    public void recordRound(String roomId, int status, ArrayList<String> participantIds, ArrayList<String> iconUrls) {
        record("round", roomId, status, participantIds, iconUrls);
    }

    private void record(String kind, String id, int status, ArrayList<String> participants, ArrayList<String> images) {
        // Example: record("loss", "r1", 2, [a, b], [u]) stages loss.id = r1, loss.status = 2,
        // loss.participants = ["a","b"] and loss.images = ["u"].
        editor.putString(kind + ".id", id)
                .putInt(kind + ".status", status)
                .putString(kind + ".participants", new JSONArray(participants).toString())
                .putString(kind + ".images", new JSONArray(images).toString());
    }

    @Override
    public void recordPurchase(String name, String icon, String id, long time) {
        // All four invitation keys are staged together, so after the next flush or close they
        // describe the same call.
        editor.putString("invitation.name", name)
                .putString("invitation.icon", icon)
                .putString("invitation.id", id)
                .putLong("invitation.time", time);
    }
}
