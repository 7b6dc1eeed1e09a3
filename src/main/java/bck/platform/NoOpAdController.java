/*
 * Implements AdController with empty methods; getScreenHeightInDP returns 0.
 */
package bck.platform;

public class NoOpAdController implements AdController {
    @Override
    public void showBanner(boolean show) {
    }

    @Override
    public void showConsentForm() {
    }

    @Override
    public int getScreenHeightInDP() {
        return 0;
    }

    @Override
    public void setLanguageIndex(int i) {
    }
}
