package unnamed;

/**
 * Activity that hosts the onboarding fragments: it tracks their events and is told which button
 * was pressed.
 */
public interface FragmentHost {

    enum Button {
        UapSettingsButton,
        NotNowButton
    }

    void trackEvent(AnalyticsEvent event);

    void onButtonClicked(Button button);
}
