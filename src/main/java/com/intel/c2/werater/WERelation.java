package com.intel.c2.werater;

/**
 * A class to generate backtracking information used to print out word error rate details
 * 
 *
 */

public class WERelation {
  public final String ref;
  public final String stt;
  public final Relation type;

  /**
   * An empty side is the empty string: ref for an insertion, stt for a deletion.
   */
  public WERelation(String ref_in, String stt_in, Relation type_in) {
    ref = ref_in;
    stt = stt_in;
    type = type_in;
  }

  public enum Relation {
    H, // Hit
    R, // Replace
    I, // Insert
    D // Delete
  }
}
