package callbacks;

/** Follows a countdown in whole seconds (chat2.SecondsCountdownTimer). */
public interface SecondsCountdownListener {
    void onTick(int secondsLeft);

    void onCountdownFinish();
}
