package unnamed;

/**
 * Handed to a slider by VolumeHorizontalView.setOrientationView; no caller creates one yet.
 */
public interface OrientationHandler {
}
