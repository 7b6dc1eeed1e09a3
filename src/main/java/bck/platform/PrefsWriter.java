/*
 * Declares a single call that stores a boolean under a string key.
 */
package bck.platform;

public interface PrefsWriter {
    public void putBoolean(String key, boolean value);

}
