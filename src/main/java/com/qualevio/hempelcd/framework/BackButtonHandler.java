package com.qualevio.hempelcd.framework;

/**
 * Handles back button presses.
 */
interface BackButtonHandler {
  /**
   * Called for a back press; each implementer decides the handling.
   */
  void onBackPressed();
}
