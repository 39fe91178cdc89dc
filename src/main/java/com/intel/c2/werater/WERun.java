package com.intel.c2.werater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.io.IOException;

/**
 * A worker that takes a transcript and a reference string and calculates their word error rate.
 * 
 */
public final class WERun implements Callable<WERecord> {
  String id;
  ArrayList<String> hyp;
  ArrayList<String> ref;

  /** Does it's best to take a string and convert it into a array of words. */
  private static ArrayList<String> parseStringToWordList(String text) {
    // Leading and trailing whitespace is trimmed and any run of whitespace becomes a single space.
    // An empty or blank input gives an empty list.
    String contents = text.trim().replaceAll("\\s+", " ");
    if (contents.isEmpty()) {
      return new ArrayList<String>();
    }
    return new ArrayList<String>(Arrays.asList(contents.split(" ")));
  }

  /** Takes transcript and reference strings and splits them into words for this run. */
  public WERun(String idIn, String hypIn, String refIn) throws IOException {
    id = idIn;
    hyp = parseStringToWordList(hypIn);
    ref = parseStringToWordList(refIn);
  }

  /**
   * A method that takes transcript and reference string and generates a {@link WERecord} that
   * contains a record of how a transcript compared against the reference.
   */
  public static WERecord generateRecord(String idIn, ArrayList<String> hypList,
      ArrayList<String> refList) {
    WERecord result = new WERecord();

    // Calculate Levenshtein distance over words
    // @formatter:off
    
    //   dt - 
    //   h  s  i  i
    //dt 0, 1, 2, 3
    //   1, 0, 1, 2
    //s  2, 1, 0, 1
    //   3, 2, 1, 0
    // @formatter:on
    Tuple4[][] board = new Tuple4[refList.size() + 1][hypList.size() + 1];
    //Initialize first column and first row
    for (short i = 0; i <= refList.size(); i++) {
      // The first column can only be reached by deleting reference words.
      board[i][0] = new Tuple4((short)0, (short)0, i, WERelation.Relation.D);
    }
    for (short i = 0; i <= hypList.size(); i++) {
      // The first row can only be reached by inserting hypothesis words. Cell [0][0] ends up
      // tagged I, but the backtrack never reads it.
      board[0][i] = new Tuple4((short)0, i, (short)0, WERelation.Relation.I);
    }
    //Iterate over the association list
    for (int i = 1; i <= refList.size(); i++) {
      for (int j = 1; j <= hypList.size(); j++) {
        // Words must match exactly, including case and punctuation.
        if (refList.get(i-1).compareTo(hypList.get(j-1)) == 0) {
          board[i][j] = new Tuple4(board[i - 1][j - 1]);
          board[i][j].t = WERelation.Relation.H;
        }
        else {
          int replace = board[i-1][j-1].sum() + 1;
          int insert = board[i][j-1].sum() + 1;
          int delete = board[i-1][j].sum() + 1;
          // Replacement is chosen only when it is strictly cheaper than both other moves. Deletion
          // wins ties with replacement and with insertion.
          if ((replace < insert) && replace < delete) {
            board[i][j] = new Tuple4(board[i-1][j-1]);
            board[i][j].r++;
            board[i][j].t = WERelation.Relation.R;
          }
          else if ((delete <= replace) && delete <= insert) {
            board[i][j] = new Tuple4(board[i-1][j]);
            board[i][j].d++;
            board[i][j].t = WERelation.Relation.D;
          }
          else {
            board[i][j] = new Tuple4(board[i][j-1]);
            board[i][j].i++;
            board[i][j].t = WERelation.Relation.I;
          }
        }
      }
    }
    // Determine matches based on bottom right corner
    result.replacements = board[refList.size()][hypList.size()].r;
    result.insertions = board[refList.size()][hypList.size()].i;
    result.deletions = board[refList.size()][hypList.size()].d;

    // The counts are stored as short, so inputs longer than 32767 words overflow.
    result.totalHyp = (short) hypList.size();
    result.totalRef = (short) refList.size();
    result.id = idIn;

    //Backtrack and fill out the relations
    LinkedList<WERelation> path = result.relations;
    int i = refList.size();
    int j = hypList.size();
    Tuple4 ptr;
    // The walk follows the tag stored in each cell. Every step moves i, j or both toward zero, and
    // addFirst rebuilds the path in order from start to end.
    while (i > 0 || j > 0) {
      ptr = board[i][j];
      switch (ptr.t) {
      case D:
        path.addFirst(new WERelation(refList.get(--i), "", ptr.t));
        break;
      case H:
        path.addFirst(new WERelation(refList.get(--i), hypList.get(--j), ptr.t));
        break;
      case I:
        path.addFirst(new WERelation("", hypList.get(--j), ptr.t));
        break;
      case R:
        path.addFirst(new WERelation(refList.get(--i), hypList.get(--j), ptr.t));
        break;
      default:
        break;
      }
    }
    
    return result;
  }

  @Override
  public WERecord call() {
    return generateRecord(id, hyp, ref);
  }
  
  private static class Tuple4 {
    public short r;
    public short i;
    public short d;
    public WERelation.Relation t;
    public Tuple4(short r_in, short i_in, short d_in, WERelation.Relation type_in) {
      super();
      r = r_in;
      i = i_in;
      d = d_in;
      t = type_in;
    }
    public int sum() {
      // The cost is the total number of edits, so every kind of error weighs 1.
      return r+i+d;
    }
    public Tuple4(Tuple4 tup) {
      r = tup.r;
      i = tup.i;
      d = tup.d;
      t = tup.t;
    }
    
    @Override
    public String toString() {
      return "(" + r + "," + i + "," + d +")";
    }
  }
}
