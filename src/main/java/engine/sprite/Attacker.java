package engine.sprite;

/**
 * A sprite that attacks can land on: the hero and the enemies.
 */
public interface Attacker {
    /**
     * False while the sprite cannot be hit, such as after death.
     */
    boolean canAct();

    int getDodge();

    int getDefense();

    /**
     * A landed hit. dir is the code of the attacker's frame and picks the reaction.
     */
    void onHitBy(SpriteEntity attacker, int dir);

    /**
     * A dodged hit: the sprite plays its dodge reaction.
     */
    void onDodge(SpriteEntity attacker);
}
