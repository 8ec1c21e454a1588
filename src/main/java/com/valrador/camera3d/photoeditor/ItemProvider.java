package com.valrador.camera3d.photoeditor;

/**
 * Classes implementing this interface provide the current reporter.
 */
public interface ItemProvider {

  /**
   * May be null if no reporter is set.
   */
  public EditorActionReporter getReporter();

}
