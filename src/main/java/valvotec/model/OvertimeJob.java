/*
 * Tracks one overtime job's expected and actual durations, each split into whole hours and minutes
 * kept as separate ints. Nothing here normalises them, so 90 minutes stays 0 h 90 min rather than
 * 1 h 30 min. A total in minutes is hours × 60 + minutes; for example, 2 h 15 min gives 135.
 */
package valvotec.model;

public class OvertimeJob {

    private String id;
    private String name;
    private int expectedH;
    private int actualH;
    private int expectedMin;
    private int actualMin;
    private String overtimeperId;

    public int getActualH() {
        return actualH;
    }

    public int getActualMin() {
        return actualMin;
    }

    public int getExpectedH() {
        return expectedH;
    }

    public int getExpectedMin() {
        return expectedMin;
    }

    public String getName() {
        return name;
    }

    public void setActualH(int actualH) {
        this.actualH = actualH;
    }

    public void setActualMin(int actualMin) {
        this.actualMin = actualMin;
    }

    public void setExpectedH(int expectedH) {
        this.expectedH = expectedH;
    }

    public void setExpectedMin(int expectedMin) {
        this.expectedMin = expectedMin;
    }

    public void setName(String name) {
        this.name = name;
    }

}
