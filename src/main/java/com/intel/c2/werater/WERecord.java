package com.intel.c2.werater;

import java.util.LinkedList;

/**
 * A record of how a transcript compared against its reference.
 * 
 *
 */

public class WERecord {
  public String id;
  public short replacements = 0;
  public short insertions = 0;
  public short deletions = 0;
  public short totalRef = 0;
  public short totalHyp = 0;
  public final LinkedList<WERelation> relations = new LinkedList<WERelation>();

  /**
   * Hits are counted as hypothesis words that are neither replaced nor inserted.
   */
  public short getHits() {
    return (short) (totalHyp - replacements - insertions);
  }

  /**
   * Divides by the reference length. An empty reference gives NaN or Infinity.
   */
  public double getWordErrorRate() {
    return ((double) (replacements + insertions + deletions)) / totalRef;
  }

  public double getDetectionRate() {
    return ((double) (totalHyp - replacements - insertions - deletions)) / totalHyp;
  }

  public double getAccuracyRate() {
    // Divides by the reference length, so it is 1 - WER. An empty reference gives NaN or Infinity.
    return ((double) (totalRef - replacements - insertions - deletions)) / totalRef;
  }


  public void print() {
    System.out.println("H: " + (totalHyp - replacements - insertions) + "\tR: " + replacements
        + "\tI: " + insertions + "\tD: " + deletions);
  }
}
