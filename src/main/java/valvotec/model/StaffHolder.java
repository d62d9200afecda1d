/*
 * Bundles one Staff record with lists of General options: person degrees, departments, languages,
 * language levels and education. All are read-only, and any list absent from the source stays null
 * rather than empty.
 */
package valvotec.model;

import java.util.List;

public class StaffHolder {

    private Staff staff;
    private List<General> personDegree;
    private List<General> departmentList;
    private List<General> languageList;
    private List<General> languageLevel;
    private List<General> educationList;

    public Staff getStaff() {
        return staff;
    }

    public List<General> getPersonDegree() {
        return personDegree;
    }

    public List<General> getDepartmentList() {
        return departmentList;
    }

    public List<General> getLanguageList() {
        return languageList;
    }

    public List<General> getLanguageLevel() {
        return languageLevel;
    }

    public List<General> getEducationList() {
        return educationList;
    }
}
