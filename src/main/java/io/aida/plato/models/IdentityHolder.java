/*
 * Exposes an identity, a count, a kind and a user list of settings.
 */
package io.aida.plato.models;

public interface IdentityHolder {
    String getIdentity();

    int getCountValue();

    int getKind();

    UserList getSettings();
}
