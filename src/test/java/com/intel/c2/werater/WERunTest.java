package com.intel.c2.werater;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class WERunTest {
  /**
   * Renders each relation as ref/type/stt, leaving a side blank when that relation has no word
   * there.
   */
  private static String alignment(WERecord record) {
    StringBuilder out = new StringBuilder();
    for (WERelation relation : record.relations) {
      out.append(relation.ref).append('/').append(relation.type).append('/').append(relation.stt)
          .append(' ');
    }
    return out.toString().trim();
  }

  @Test
  public void callScoresAndAlignsOnePair() throws Exception {
    // Arguments are id, hypothesis, then reference; totalHyp 7 confirms the hypothesis comes
    // second.
    WERecord record =
        new WERun("p", "the dog sat on mat right now", "the cat sat on the mat").call();
    assertEquals("p", record.id);
    assertEquals(Arrays.asList(4, 1, 2, 1, 6, 7), Arrays.asList((int) record.getHits(),
        (int) record.replacements, (int) record.insertions, (int) record.deletions,
        (int) record.totalRef, (int) record.totalHyp));
    assertEquals(4 / 6.0, record.getWordErrorRate(), 1e-9);
    assertEquals(2 / 6.0, record.getAccuracyRate(), 1e-9);
    // Reference order drives the walk: "cat" is replaced by "dog", "the" before "mat" is deleted,
    // and the trailing "right now" become insertions.
    assertEquals("the/H/the cat/R/dog sat/H/sat on/H/on the/D/ mat/H/mat /I/right /I/now",
        alignment(record));
  }

  @Test
  public void generateRecordWithAnEmptySideUsesOnlyDeletionsOrInsertions() {
    ArrayList<String> words = new ArrayList<String>(Arrays.asList("a", "b"));
    // With an empty hypothesis every reference word is a deletion, so WER is 2/2.
    WERecord deleted = WERun.generateRecord("d", new ArrayList<String>(), words);
    assertEquals("a/D/ b/D/", alignment(deleted));
    assertEquals(1.0, deleted.getWordErrorRate(), 1e-9);
    WERecord inserted = WERun.generateRecord("i", words, new ArrayList<String>());
    assertEquals("/I/a /I/b", alignment(inserted));
    // With an empty reference the errors divide by zero words, giving positive infinity.
    assertEquals(Double.POSITIVE_INFINITY, inserted.getWordErrorRate(), 0);
  }

  @Test
  public void printPrintsTheCounts() throws Exception {
    PrintStream original = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // Autoflush makes the output visible at once; the finally block restores System.out even when
    // the call throws.
    System.setOut(new PrintStream(captured, true));
    try {
      new WERun("p", "the dog sat on mat right now", "the cat sat on the mat").call().print();
    } finally {
      System.setOut(original);
    }
    // print writes only the four counts, tab-separated, on one line.
    assertEquals("H: 4\tR: 1\tI: 2\tD: 1" + System.lineSeparator(), captured.toString());
  }
}
