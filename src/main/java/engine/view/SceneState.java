package engine.view;

/**
 * The scene mode the camera keeps across saveState and restoreState.
 */
public final class SceneState {
    private byte mode;

    public SceneState(byte mode) {
        this.mode = mode;
    }
}
