package net.sourceforge.jeval.samples;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;

/**
 * An example of looping using JEval.
 */
public class LoopingWithVariablesSample {
  
  /**
   * Loop through a list of data points and report those data points that all
   * match our criteria.
   * 
   * @param args The command line arguments.  Ignored.
   */
  public static void main(String[] args) {
    Evaluator evaluator = new Evaluator();
    List      list = new ArrayList();
        
    // 50 rows of 3 random whole numbers each, every value between 0 and 10 inclusive.
    loadData(list, 50, 3);
        
    try {
      int size = list.size();
      
      for (int i = 0; i < size; i++) {
        List helperList = (List) list.get(i);
        Long a = (Long) helperList.get(0);
        Long b = (Long) helperList.get(1);
        Long c = (Long) helperList.get(2);
           
        // Same variable names each row, so each iteration replaces the previous row's values.
        evaluator.putVariable("a", a.toString());
        evaluator.putVariable("b", b.toString());
        evaluator.putVariable("c", c.toString());
            
        // Wall-clock milliseconds, so a fast evaluation often reports 0 ms.
        long start= (new Date()).getTime();
        String match= evaluator.evaluate("#{a} >= 2 && #{b} >= 5 " +
                                         "&& #{c} >= 8");
        long end= (new Date()).getTime();
        
        System.out.println("Execution time (row number = " + i + 
                           "):" + (end - start)+ " ms");
            
        // A true comparison is taken to come back as the string "1.0"; any other result string
        // counts as no match.
        if (match.equals("1.0")) {
          System.out.println("Row number " + i + " meets our criteria." + 
                             " A=" + a + " B=" + b + " C=" + c);
        }
      }
    } catch (EvaluationException ex) {
      // The try wraps the whole loop, so the first failing row stops all later rows.
      System.out.println(ex);
    }
  }

  /**
   * Load the supplied list with random data.  Each item in the list will be a
   * List of Long objects.
   * 
   * @param list The "master" list to populate.
   * @param rowCount The number of rows to insert.
   * @param colCount The number of columns to insert.
   */
  private static void loadData(List list, int rowCount, int colCount) {
    for (int i = 0; i < rowCount; i++) {
      List row = new ArrayList();
            
      for (int j = 0; j < colCount; j++) {
        // Math.random() * 10 lies in [0, 10), and rounding gives 0 through 10. The end values
        // occur half as often: 0 comes only from [0, 0.5) and 10 only from [9.5, 10).
        row.add(Long.valueOf(Math.round(Math.random() * 10)));
      }
                
      list.add(row);
    }
  }
}
