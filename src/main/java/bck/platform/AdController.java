/*
 * Declares ad calls: banner visibility, consent form, screen height in dp, language index.
 */
package bck.platform;

public interface AdController {
    public void	showBanner(boolean show);
    public void	showConsentForm();
    public int getScreenHeightInDP();
    public void setLanguageIndex(int languageIdx);
}
