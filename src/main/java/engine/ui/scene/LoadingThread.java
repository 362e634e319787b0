package engine.ui.scene;

import engine.GameCanvas;

final class LoadingThread extends Thread {
    final LoadingScene scene;

    LoadingThread(LoadingScene scene) {
        super();
        this.scene = scene;
    }

    @Override
    public final void run() {
        // Reloading runs off the UI thread. updateTimers sees loadFinished on a later tick.
        GameCanvas.game.reload();
        // reload has booked the old level's time, so the new stage's counts start from zero.
        ResultScreen.resetStats();
        // Keep the loading screen up for at least three seconds.
        while (System.currentTimeMillis() - scene.loadStartTime <= 3000) ;
        scene.loadFinished = true;
    }
}
