package engine.fight.auto;

import app.core.Point;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.GameResources;
import engine.data.sound.Sound;
import engine.particle.ParticleManager;
import engine.sprite.SpriteEntity;

public final class AttackMonster extends SpriteEntity {
    private short[] buffer;
    public static boolean enabled = true;

    @Override
    public final void render(TextPainter p, Point camera, boolean flip) {
        super.render(p, camera, flip);
        // Attribute 17 holds the task group, so entities with 17 or fewer attributes draw nothing
        // beyond the base sprite.
        if (!enabled || this.attributes.length <= 17) {
            return;
        }
        final byte taskGroup = (byte)this.attributes[17];
        // A task group of -1 means this entity gives no tasks.
        if (taskGroup == -1) {
            return;
        }
        // Created on first use and kept across calls as the state passed to updateSlot.
        if (this.buffer == null) {
            this.buffer = new short[2];
        }
        int slotIndex = -1;
        // Only task states 0 and 2 draw an indicator, using slots 5 and 4. Any other state draws
        // nothing.
        switch (Sound.getInstance().getState(taskGroup)) {
            case 0: {
                slotIndex = 5;
                break;
            }
            case 2: {
                slotIndex = 4;
                break;
            }
        }
        if (slotIndex < 0) {
            return;
        }
        // The indicator is drawn at the camera point moved 75 less in y.
        GameResources.getInstance().updateSlot(p, 6, slotIndex, camera.subtract(new Point(0, 75)), this.buffer, false);
    }

    @Override
    protected final void initState() {
    }

    @Override
    protected final void refresh() {
        switch (this.attributes[3]) {
            case 1: {
                this.setTile((short)0);
            }
        }
    }

    @Override
    public final void update() {
        if (GameCanvas.isPaused()) {
            return;
        }
        switch (this.attributes[3]) {
            case 0: {
                if (this.attributes.length > 16) {
                    this.state.trigger();
                }
            }
        }
        if (this.getLevelData() != null && this.isPassable()) {
            switch (this.getLevelData().getFrameEvent(this.attributes[7], this.animRange[0])) {
                case 9: {
                    ParticleManager.getInstance().addTo((short)(this.getFrameCode() * 16 | this.getFrameValue()), this);
                    break;
                }
            }
        }
    }

    /**
     * Opens the task screen of the group in attribute 17, so the entity must have at least 18
     * attributes.
     */
    public final void fire() {
        final byte taskGroup = (byte)this.attributes[17];
        Sound.getInstance().showTasks(taskGroup);
    }
}
