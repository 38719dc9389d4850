/*
 * Declares an empty interface with no methods or constants.
 */
package de.prirarex.fbgeichstaett;

public interface Marker {
}
