package bck.platform;

import java.util.ArrayList;

/**
 * Storage contract for keys, files and game results; the win, loss, draw and round records all
 * take the same four parameters.
 */
public interface DataStore {
    public void loadKey(String aKey);
    public void flush();
    public void saveFile(byte[] a, String type);
    public void removeKey(String aKey);
    public void clear();
    public void close();
    public void recordWin(String s, int a, ArrayList<String> l, ArrayList<String> cl);
    public void recordLoss(String s, int a,ArrayList<String> l, ArrayList<String> cl);
    public void recordDraw(String s, int a,ArrayList<String> l, ArrayList<String> cl);
    public void recordRound(String s, int a,ArrayList<String> l, ArrayList<String> cl);
    public void recordPurchase(String currency, String price, String sku, long time);
}
