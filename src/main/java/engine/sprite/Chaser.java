package engine.sprite;

/**
 * A sprite whose hits do damage. The target asks it for the amount.
 */
public interface Chaser {
    int calcDamage(Attacker target);
}
