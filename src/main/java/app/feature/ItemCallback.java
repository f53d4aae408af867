/*
 * Result contract for per-item requests: a status code with the item on success, or a code with an
 * error list on failure. Callers in this package pass null for that list.
 */
package app.feature;

import java.util.List;

public abstract class ItemCallback<T>
{
  public abstract void onFailure(int code, List<String> errors);
  
  public abstract void onSuccess(int code, T item);
}
