/*
 * One shared tone generator that plays the slider's boundary beep for 80 ms on the media stream.
 * It is created on the first getInstance call; the context argument is not used.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The short beep the slider gives when the volume reaches 0 or its maximum.
 */
public class BoundFeedbackPlayer {
    public static final int BOUND_FEEDBACK = ToneGenerator.TONE_PROP_BEEP;
    private static BoundFeedbackPlayer instance;
    /**
     * Volume 60 on ToneGenerator's 0 to 100 scale, played on the media stream.
     */
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);

    public static BoundFeedbackPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new BoundFeedbackPlayer();
        }
        return instance;
    }

    public void play(int tone) {
        toneGenerator.startTone(tone, 80);
    }
}
