/*
 * Stand-in for Xuggler's error value, written for this program: a reader returns one when it
 * stops, at end of file or on a failure, and null while packets remain. Its type tells the two
 * apart.
 */
package com.xuggle.xuggler;

public class IError {

  public enum Type {
    ERROR_EOF, ERROR_IO
  }

  private final Type type;
  private final String description;

  public IError(Type type, String description) {
    this.type = type;
    this.description = description;
  }

  public Type getType() {
    return type;
  }

  @Override
  public String toString() {
    return description;
  }
}
