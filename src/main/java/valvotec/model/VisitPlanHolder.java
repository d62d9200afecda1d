/*
 * Bundles one visit plan with its CRM activities, its expenditures and a list of currencies as
 * General entries; each getter returns its stored list.
 */
package valvotec.model;

import java.util.List;

public class VisitPlanHolder {

    private VisitPlan visitPlan;
    private List<CrmActivity> activities;
    private List<VisitPlanExpenditure> expenditures;
    private List<General> currencies;

    public VisitPlan getVisitPlan() {
        return visitPlan;
    }

    public List<CrmActivity> getActivities() {
        return activities;
    }

    public List<VisitPlanExpenditure> getExpenditures() {
        return expenditures;
    }

    public List<General> getCurrencies() {
        return currencies;
    }
}
