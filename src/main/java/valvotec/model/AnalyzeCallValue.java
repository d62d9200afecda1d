/*
 * Holds one row of twenty-five double values: five yearN fields, eight ordinal-named fields and
 * twelve other short-named fields, declared interleaved.
 */
package valvotec.model;

public class AnalyzeCallValue {
    
    
    /**
     * Declaration order does not follow the year numbers; year4 and year5 come before year3.
     */
    private double year1;
    private double aprl;
    private double year2;
    private double agst;
    private double year4;
    private double dcbr;
    private double year5;
    private double fbry;
    private double year3;
    private double my;
    private double frst;
    private double jn;
    private double scnd;
    private double jnry;
    private double thrd;
    private double mrch;
    private double frth;
    private double jly;
    private double fifth;
    private double octbr;
    private double sixth;
    private double nvbr;
    private double seventh;
    private double sptbr;
    private double eigth;
    
    

    public AnalyzeCallValue() {
    }

   
    
}
