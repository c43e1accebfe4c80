package unnamed;

/**
 * What SweetSeekbarView reports while a finger drags it: the value under the finger.
 */
public interface SeekbarCallback {
    void onStartTracking(int value);

    void onValueChanged(int value);

    void onStopTracking(int value);
}
