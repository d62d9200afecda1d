/*
 * Bundles one visit form with its pump and equipment lists for a single detail view.
 */
package valvotec.model;

import java.util.List;

public class VisitFormDetailHolder {

    private VisitForm visitForm;
    private List<VisitFormPump> pumps;
    private List<VisitFormEquipment> equipments;

    public VisitForm getVisitForm() {
        return visitForm;
    }

    public List<VisitFormPump> getPumps() {
        return pumps;
    }

    public List<VisitFormEquipment> getEquipments() {
        return equipments;
    }

    /**
     * Same list object as getEquipments; both names read the equipments field.
     */
    public List<VisitFormEquipment> getEquipment() {
        return getEquipments();
    }
}
