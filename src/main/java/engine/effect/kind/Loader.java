package engine.effect.kind;

/**
 * Told by EffectQueue when the held effects (the combo count) have played out.
 */
public interface Loader {
    void load();
}
