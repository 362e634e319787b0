package javax.microedition.rms;

/**
 * Marks a listener of record store changes; the record events are declared by its sub-interfaces.
 */
public interface RecordListener {

}
