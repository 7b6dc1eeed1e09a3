/*
 * Declares storage calls: loading and removing keys, flushing, clearing, closing, saving a byte
 * array under a name, and recording match outcomes and purchases.
 */
package bck.platform;

import java.util.ArrayList;

public interface DataStore {
    public void loadKey(String aKey);
    public void flush();
    public void saveFile(byte[] data, String name);
    public void removeKey(String aKey);
    public void clear();
    public void close();
    /**
     * The win, loss, draw and round calls share one shape: a room id, a status code, and lists of
     * participant ids and icon URLs.
     */
    public void recordWin(String roomId, int status, ArrayList<String> participantIds, ArrayList<String> iconUrls);
    public void recordLoss(String roomId, int status,ArrayList<String> participantIds, ArrayList<String> iconUrls);
    public void recordDraw(String roomId, int status,ArrayList<String> participantIds, ArrayList<String> iconUrls);
    public void recordRound(String roomId, int status,ArrayList<String> participantIds, ArrayList<String> iconUrls);
    public void recordPurchase(String name, String icon, String id, long time);
}
