/*
 * Singleton function that returns its string argument unchanged as a CharSequence; ProfileField
 * passes it to joinToString so that each option name is written as is.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class IdentityTransform extends Lambda<java.lang.CharSequence> implements Function1<java.lang.String, java.lang.CharSequence> {
  public static final io.aida.plato.models.IdentityTransform INSTANCE;

  @Override()
  public final java.lang.CharSequence invoke(java.lang.String s) {
    Intrinsics.checkNotNullParameter(s, "it");
    return s;
  }

  IdentityTransform() {
    super(1);
  }

  static {
    INSTANCE = new io.aida.plato.models.IdentityTransform();
  }
}
