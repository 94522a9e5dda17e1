/*
 * AutoValue type holding a result code, a value and its metadata.
 */
package app.vpn.support;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Outcome<T> {
  public abstract Integer code();

  public abstract T value();

  public abstract Metadata metadata();
}
