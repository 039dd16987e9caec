package com.garvomex.adhd.ui;

/** A list item holding a score and its date */
public class ScoreListItem {

  /** A string for our text field in the list item */
  public String score;
  /**
   * Kept as display text, like the score.
   */
  public String date;

  /** Creates a new ScoreListItem. */
  public ScoreListItem(String score, String date) {
    this.score = score;
    this.date = date;
  }
}
