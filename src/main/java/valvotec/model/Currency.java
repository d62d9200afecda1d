/*
 * Pairs a currency code with a numeric value. getRate and setRate are aliases for value, and
 * getName returns the code.
 */
package valvotec.model;

public class Currency {

       private String code;
       private double value;
       /**
        * strValue has no accessor in this class.
        */
       private String strValue;



       public String getCode() {
              return code;
       }

       public double getValue() {
              return value;
       }

       public void setCode(String code) {
              this.code = code;
       }

       public void setValue(double value) {
              this.value = value;
       }

    /**
     * Rate is the value field, so setRate(1.5) makes getValue() return 1.5.
     */
    public double getRate() {
        return getValue();
    }

    public void setRate(double value) {
        setValue(value);
    }

    /**
     * Name is the code itself; no separate display name is stored.
     */
    public String getName() {
        return getCode();
    }

}
