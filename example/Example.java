/*
 * Rates two batches of hypotheses, each against the reference at the same position in refs,
 * writing the CSV report to the path given as the first argument. It then prints each record's id
 * and WER, its counts, and one tab-separated line per aligned word pair.
 */
import com.intel.c2.werater.WERater;
import com.intel.c2.werater.WERecord;
import com.intel.c2.werater.WERelation;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Rates two batches of hypotheses against their references, writes the CSV report named by the
 * first argument and prints each record with its alignment.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    Queue<String> refs = new LinkedList<String>(Arrays.asList(
        "turn on the kitchen lights", "what is the weather tomorrow"));
    Queue<Queue<String>> hyps = new LinkedList<Queue<String>>();
    hyps.add(new LinkedList<String>(Arrays.asList(
        "turn on the kitchen lights", "turn the kitten lights on")));
    hyps.add(new LinkedList<String>(Arrays.asList(
        "what is weather tomorrow", "what is the whether to morrow")));
    // args[0] must be present, or indexing throws before any rating starts.
    for (List<WERecord> batch : WERater.calculateHypBatches(hyps, refs, new File(args[0]))) {
      for (WERecord record : batch) {
        System.out.println("Record " + record.id + ", WER " + record.getWordErrorRate());
        record.print();
        for (WERelation relation : record.relations) {
          // A deletion leaves stt empty and an insertion leaves ref empty, as WERunTest's
          // alignments show.
          System.out.println("  " + relation.ref + "\t" + relation.type + "\t" + relation.stt);
        }
      }
    }
  }
}
