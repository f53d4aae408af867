/*
 * Wraps a single form item that cannot be null and exposes it read-only.
 */
package app.jobs;

import app.forms.FormItem;

import kotlin.jvm.internal.Intrinsics;

public final class FormItemHolder {
  private FormItem formItem;

  public final FormItem getFormItem() {
    return this.formItem;
  }

  public FormItemHolder(FormItem formItem) {
    Intrinsics.checkNotNullParameter(formItem, "formItem");
    this.formItem = formItem;
  }
}
