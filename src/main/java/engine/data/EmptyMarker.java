/*
 * An empty, package-private final class with no fields or methods.
 */
package engine.data;

final class EmptyMarker {
}
