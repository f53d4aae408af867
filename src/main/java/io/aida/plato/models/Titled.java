/*
 * A contract for types that expose a non-null title string.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;

public interface Titled {

    @NotNull
    String getTitle();
}
