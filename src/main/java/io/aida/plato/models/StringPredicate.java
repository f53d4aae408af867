/*
 * Single-method test that reports whether a given string matches.
 */
package io.aida.plato.models;

public interface StringPredicate {
  public abstract boolean matches(java.lang.String s);
}
