/*
 * Rates transcripts against reference texts in bulk by word error rate. Each method drains its
 * input queues, submits one WERun job per hypothesis and reference pair to a fixed pool sized to
 * the processor count, shuts the pool down, and then reads the futures in the order they were
 * submitted. calculateRecords pairs hypotheses with references one to one. calculateHypBatches
 * keeps every result for a batch of hypotheses that share one reference, and
 * calculateOracleBatches keeps only the lowest-rate record of each batch. When a CSV file is
 * given, each returned record is written as one row under the same header.
 */
package com.intel.c2.werater;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A utility class to batch rate large amounts of transcripts.
 * 
 * 
 */
public class WERater {
  /**
   * Pool size for every call, taken from the processors available to the JVM when the class loads.
   */
  public static final Integer THREADS = Runtime.getRuntime().availableProcessors();

  /**
   * Both queues are emptied by polling, so callers lose their contents. The returned records keep
   * input order, and each id is the zero-based pair index as a string.
   */
  public static Queue<WERecord> calculateRecords(Queue<String> hypStrings, Queue<String> refStrings,
      File outputCSV) throws IOException, InterruptedException {
    // The check is made before any polling, so a mismatch leaves both queues untouched and starts
    // no pool.
    if (hypStrings.size() != refStrings.size()) {
      throw new IllegalArgumentException("Hypothesis and reference lists are at different lengths");
    }
    ExecutorService pool = Executors.newFixedThreadPool(THREADS);
    Queue<Future<WERecord>> jobs = new LinkedList<Future<WERecord>>();
    {
      int i = 0;
      while (!hypStrings.isEmpty() && !refStrings.isEmpty()) {
        final String hyp = hypStrings.poll();
        final String ref = refStrings.poll();
        jobs.add(pool.submit(new WERun(Integer.toString(i++), hyp, ref)));
      }
    }
    // shutdown still runs the queued jobs. The boolean from awaitTermination is ignored, but each
    // get below blocks until its own job finishes.
    pool.shutdown();
    pool.awaitTermination(1, TimeUnit.HOURS);
    LinkedList<WERecord> out = new LinkedList<WERecord>();
    // One failed job ends the call with an IllegalStateException, and no CSV is written.
    try {
      for (final Future<WERecord> job : jobs) {
        out.add(job.get());
      }
    } catch (ExecutionException e) {
      throw new IllegalStateException(e);
    }
    if (outputCSV != null) {
      // Creates or truncates the file and throws FileNotFoundException, an IOException, if it
      // cannot be opened.
      final PrintWriter printOut = new PrintWriter(outputCSV);
      printOut.println("File,WER,H,S,I,D,#WORDS,#ENGINE_WORDS,DETECTION,ACCURACY");
      // Keeps up to two decimals with no trailing zeros, so 0.3333 prints as 0.33 and 1.0 prints
      // as 1.
      final DecimalFormat form = new DecimalFormat("#.##");
      for (final WERecord x : out) {
        printOut.println(x.id + "," + form.format(x.getWordErrorRate()) + "," + x.getHits() + "," +
                x.replacements + "," + x.insertions + "," + x.deletions + "," +
                x.totalRef + "," + x.totalHyp + "," +
                form.format(x.getDetectionRate()) + "," + form.format(x.getAccuracyRate()));
      }
      printOut.close();
    }
    return out;
  }
  

  /**
   * Reference n is used for every hypothesis in batch n. The result holds one list per batch, in
   * batch order, with hypotheses in their original order.
   */
  public static Queue<List<WERecord>> calculateHypBatches(Queue<Queue<String>> hypBatches,
      Queue<String> refStrings, File outputCSV) throws IOException, InterruptedException {
    final ExecutorService pool = Executors.newFixedThreadPool(THREADS);
    Queue<String> hypBatch;
    String workingRef;
    LinkedList<Future<WERecord>> workingFuture;
    if (hypBatches.size() != refStrings.size()) {
      throw new IllegalArgumentException("Hypothesis and reference lists are at different lengths");
    }
    Queue<LinkedList<Future<WERecord>>> jobSets = new LinkedList<LinkedList<Future<WERecord>>>();
    int b = 0;
    int i = 0;
    while ((hypBatch = hypBatches.poll()) != null) {
      workingRef = refStrings.poll();
      workingFuture = new LinkedList<Future<WERecord>>();
      for (final String hypString : hypBatch) {
        
        // Ids take the form batch-position, so the third hypothesis of the second batch is 1-2.
        workingFuture.add(pool.submit(new WERun(Integer.toString(b)+"-"+Integer.toString(i++),
            hypString, workingRef)));
      }
      jobSets.add(workingFuture);
      b++;
      // Resets the position so that every batch numbers its hypotheses from 0.
      i=0;
    }
    pool.shutdown();
    pool.awaitTermination(1, TimeUnit.HOURS);
    LinkedList<List<WERecord>> out = new LinkedList<List<WERecord>>();
    try {
      for (final List<Future<WERecord>> set : jobSets) {
        final LinkedList<WERecord> storage = new LinkedList<WERecord>();
        for (Future<WERecord> future : set) {
          storage.add(future.get());
        }
        out.add(storage);
      }
    } catch (ExecutionException e) {
      throw new IllegalStateException(e);
    }
    if (outputCSV != null) {
      PrintWriter printOut = new PrintWriter(outputCSV);
      printOut.println("File,WER,H,S,I,D,#WORDS,#ENGINE_WORDS,DETECTION,ACCURACY");
      DecimalFormat form = new DecimalFormat("#.##");
      // Rows are written batch by batch, so the file has one row per hypothesis across all
      // batches.
      for (List<WERecord> set : out) {
        for (WERecord x : set) {
          printOut.println(x.id + "," + form.format(x.getWordErrorRate()) + "," + x.getHits() + "," +
                  x.replacements + "," + x.insertions + "," + x.deletions + "," +
                  x.totalRef + "," + x.totalHyp + "," +
                  form.format(x.getDetectionRate()) + "," + form.format(x.getAccuracyRate()));
        }
      }
      printOut.close();
    }
    return out;
  }
  
  /**
   * Uses the same job layout as calculateHypBatches but returns one record per batch, the one with
   * the smallest word error rate. Its id shows which hypothesis won.
   */
  public static Queue<WERecord> calculateOracleBatches(Queue<Queue<String>> hypBatches,
      Queue<String> refStrings, File outputCSV) throws IOException, InterruptedException {
    final ExecutorService pool = Executors.newFixedThreadPool(THREADS);
    Queue<String> hypBatch;
    String workingRef;
    LinkedList<Future<WERecord>> workingFuture;
    if (hypBatches.size() != refStrings.size()) {
      throw new IllegalArgumentException("Hypothesis and reference lists are at different lengths");
    }
    Queue<LinkedList<Future<WERecord>>> jobSets = new LinkedList<LinkedList<Future<WERecord>>>();
    int b = 0;
    int i = 0;
    while ((hypBatch = hypBatches.poll()) != null) {
      workingRef = refStrings.poll();
      workingFuture = new LinkedList<Future<WERecord>>();
      for (final String hypString : hypBatch) {
        
        workingFuture.add(pool.submit(new WERun(Integer.toString(b)+"-"+Integer.toString(i++),
            hypString, workingRef)));
      }
      jobSets.add(workingFuture);
      b++;
      i=0;
    }
    pool.shutdown();
    pool.awaitTermination(1, TimeUnit.HOURS);
    LinkedList<WERecord> out = new LinkedList<WERecord>();
    try {
      for (final List<Future<WERecord>> set : jobSets) {
        // The comparator blocks on each future. If a get fails, the call ends with an
        // IllegalStateException.
        // An empty batch makes Collections.min throw NoSuchElementException, and that is not
        // caught here.
        WERecord best = Collections.min(set, new Comparator<Future<WERecord>>() {

          @Override
          public int compare(Future<WERecord> first, Future<WERecord> second) {
            try {
            // All records in a set share one reference, so the rates share one denominator.
            // Double.compare orders NaN above every other value.
            return Double.compare(first.get().getWordErrorRate(), second.get().getWordErrorRate());
            } catch (InterruptedException | ExecutionException e) {
              if (e instanceof InterruptedException) {
                // Restores the interrupt flag before the exception ends the call.
                Thread.currentThread().interrupt();
              }
              throw new IllegalStateException(e);
            }
          }
        }).get();
        out.add(best);
      }
    } catch (ExecutionException e) {
      throw new IllegalStateException(e);
    }
    if (outputCSV != null) {
      PrintWriter printOut = new PrintWriter(outputCSV);
      printOut.println("File,WER,H,S,I,D,#WORDS,#ENGINE_WORDS,DETECTION,ACCURACY");
      DecimalFormat form = new DecimalFormat("#.##");
      for (WERecord x : out) {
          printOut.println(x.id + "," + form.format(x.getWordErrorRate()) + "," + x.getHits() + "," +
                  x.replacements + "," + x.insertions + "," + x.deletions + "," +
                  x.totalRef + "," + x.totalHyp + "," +
                  form.format(x.getDetectionRate()) + "," + form.format(x.getAccuracyRate()));
      }
      printOut.close();
    }
    return out;
  }
}
