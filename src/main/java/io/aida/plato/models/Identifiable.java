/*
 * Declares a single accessor for an object's string identity.
 */
package io.aida.plato.models;

public interface Identifiable {
    String getIdentity();
}
