/*
 * Checks WERater's three entry points: each drains the hypothesis and reference queues, pairs them
 * by position and writes one CSV row per record under a fixed header. Batch ids take the form
 * batch index, dash, hypothesis index. The oracle variant keeps the lowest-WER record of each
 * batch. A length mismatch must throw IllegalArgumentException before either queue is polled.
 */
package com.intel.c2.werater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WERaterTest {
  /**
   * These are the CSV columns in the order WERater writes them; every expected list below starts
   * with this line.
   */
  private static final String HEADER = "File,WER,H,S,I,D,#WORDS,#ENGINE_WORDS,DETECTION,ACCURACY";

  /**
   * JUnit gives each test a fresh folder and deletes it afterwards, so the CSV files never clash.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static Queue<String> queue(String... items) {
    return new LinkedList<String>(Arrays.asList(items));
  }

  private static Queue<Queue<String>> batches(Queue<String> first, Queue<String> second) {
    return new LinkedList<Queue<String>>(Arrays.asList(first, second));
  }

  private static List<String> lines(File csv) throws Exception {
    return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
  }

  @Test
  public void calculateRecordsRatesPairsInOrderAndWritesCsv() throws Exception {
    // The second pair traces as 4 hits, 1 substitution (cat/dog), 1 deletion (the) and 2
    // insertions (right, now): WER (1+2+1)/6 rounds to 0.67 and ACCURACY (4-2)/6 to 0.33.
    Queue<String> hyps = queue(" hello\tbig\nworld", "the dog sat on mat right now");
    Queue<String> refs = queue("hello big world", "the cat sat on the mat");
    File csv = folder.newFile("pairs.csv");
    Queue<WERecord> out = WERater.calculateRecords(hyps, refs, csv);
    // Both inputs are consumed by the call, not merely read.
    assertTrue(hyps.isEmpty() && refs.isEmpty());
    assertEquals(2, out.size());
    // The leading blank, tab and newline change nothing; WER and ACCURACY are over the 6 ref words.
    assertEquals(Arrays.asList(HEADER, "0,0,3,0,0,0,3,3,1,1", "1,0.67,4,1,2,1,6,7,0.43,0.33"),
        lines(csv));
  }

  @Test
  public void calculateHypBatchesGroupsRecordsPerReference() throws Exception {
    // Batch 0 holds two hypotheses for "a b" and batch 1 holds one for "x y"; "x" alone scores 1
    // hit and 1 deletion, giving WER 1/2.
    Queue<Queue<String>> hyps = batches(queue("a b", "a c"), queue("x"));
    Queue<String> refs = queue("a b", "x y");
    File csv = folder.newFile("batches.csv");
    Queue<List<WERecord>> out = WERater.calculateHypBatches(hyps, refs, csv);
    assertTrue(hyps.isEmpty() && refs.isEmpty());
    assertEquals(2, out.size());
    assertEquals(2, out.peek().size());
    assertEquals(Arrays.asList(HEADER, "0-0,0,2,0,0,0,2,2,1,1", "0-1,0.5,1,1,0,0,2,2,0.5,0.5",
        "1-0,0.5,1,0,0,1,2,1,0,0.5"), lines(csv));
  }

  @Test
  public void calculateOracleBatchesKeepsLowestWerOfEachBatch() throws Exception {
    // Batch 0 WERs are 4/2 and 1/2, so index 1 wins; batch 1 WERs against "c" are 1, 0 and 1, so
    // index 1 wins again. A null CSV file is accepted here.
    Queue<Queue<String>> hyps = batches(queue("a b x x x x", "a"), queue("d", "c", "c e"));
    Queue<String> refs = queue("a b", "c");
    List<String> ids = new LinkedList<String>();
    for (WERecord record : WERater.calculateOracleBatches(hyps, refs, null)) {
      ids.add(record.id);
    }
    assertTrue(hyps.isEmpty() && refs.isEmpty());
    assertEquals(Arrays.asList("0-1", "1-1"), ids);
  }

  @Test
  public void lengthMismatchThrowsAndLeavesBothQueues() throws Exception {
    final Queue<String> hyps = queue("a", "b");
    final Queue<String> refs = queue("a");
    // Two hypotheses against one reference must fail before either queue is polled.
    assertThrows(IllegalArgumentException.class, () -> WERater.calculateRecords(hyps, refs, null));
    assertEquals(queue("a", "b"), hyps);
    assertEquals(queue("a"), refs);
    // Two batches against one reference must likewise throw for both batch methods, leaving every
    // queue intact.
    final Queue<Queue<String>> batches = batches(queue("a"), queue("b"));
    assertThrows(IllegalArgumentException.class,
        () -> WERater.calculateHypBatches(batches, refs, null));
    assertThrows(IllegalArgumentException.class,
        () -> WERater.calculateOracleBatches(batches, refs, null));
    assertEquals(2, batches.size());
    assertEquals(queue("a"), refs);
  }
}
