/*
 * Stand-in for Xuggler's error value, written for this program: a reader returns one when it
 * stops, at end of file or on a failure, and null while packets remain.
 */
package com.xuggle.xuggler;

public class IError {

  private final String description;

  public IError(String description) {
    this.description = description;
  }

  @Override
  public String toString() {
    return description;
  }
}
