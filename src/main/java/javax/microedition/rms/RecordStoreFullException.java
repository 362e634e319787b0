package javax.microedition.rms;

/**
 * The storage has no room left for the record store.
 */
public class RecordStoreFullException extends RecordStoreException {

}
