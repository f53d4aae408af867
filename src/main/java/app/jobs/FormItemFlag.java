/*
 * Pairs a non-null form item with an enabled flag; both are set at construction and only read
 * afterwards.
 */
package app.jobs;

import app.forms.FormItem;

import kotlin.jvm.internal.Intrinsics;

public final class FormItemFlag {
  private boolean enabled;

  private FormItem formItem;

  public final boolean isEnabled() {
    return this.enabled;
  }

  public final FormItem getFormItem() {
    return this.formItem;
  }

  public FormItemFlag(FormItem formItem, boolean enabled) {
    Intrinsics.checkNotNullParameter(formItem, "formItem");
    this.formItem = formItem;
    this.enabled = enabled;
  }
}
