/*
 * Reads and sets the media stream's volume through AudioManager. Each getInstance builds a new
 * wrapper, so the only shared state is the system's own volume.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * The media stream's volume, which the overlay shows and sets.
 */
public class VolumeManager {
    private final AudioManager audioManager;

    private VolumeManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static VolumeManager getInstance(Context context) {
        return new VolumeManager(context);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        // Flags 0 means no system volume panel and no sound with the change; valid values run from
        // 0 to getMaxVolume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
