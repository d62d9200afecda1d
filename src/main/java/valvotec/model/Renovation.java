/*
 * Models a renovation form: who raised it and when, its department, status, description and
 * result, attached Documents, and canEdit and canProcess values held as strings. Access is
 * read-only, and the alias getters forward to the base getters, so getEndDate returns dateResult
 * and getFormNo returns documentNumber.
 */
package valvotec.model;

import java.util.Date;
import java.util.List;

public class Renovation {

    private String id;
    private Date date;
    private String deptName;
    private General personel;
    private String deptResult;
    private String addDate;
    private String updDate;
    private String addUser;
    private String updUser;
    private String company;
    private String authorization;
    private String control;
    private String status;
    private String description;
    private String descResult;
    private String documentSerial;
    private String documentNumber;
    private Date dateResult;
    private General personelResult;
    private List<Document> documents;
    /**
     * person is a User, distinct from the General personel; the two are stored separately and not
     * kept in step.
     */
    private User person;
    /**
     * canEdit and canProcess are strings rather than booleans, so callers compare their text; each
     * returns null when unset.
     */
    private String canEdit;
    private String canProcess;

    public String getAuthorization() {
        return authorization;
    }

    public String getControl() {
        return control;
    }

    public Date getDate() {
        return date;
    }

    public Date getDateResult() {
        return dateResult;
    }


    public String getDeptName() {
        return deptName;
    }

    public String getDescResult() {
        return descResult;
    }

    public String getDescription() {
        return description;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }


    /**
     * Returns the documents list itself, so changes made to it affect this form.
     */
    public List<Document> getDocuments() {
        return documents;
    }

    public String getId() {
        return id;
    }


    public General getPersonel() {
        return personel;
    }

    public String getStatus() {
        return status;
    }

    public User getPerson() {
        return person;
    }

    public String getCanEdit() {
        return canEdit;
    }

    public String getCanProcess() {
        return canProcess;
    }

    /**
     * The end date is the result date; there is no separate end-date field.
     */
    public Date getEndDate() {
        return getDateResult();
    }

    public String getDepartmentName() {
        return getDeptName();
    }

    public String getFormNo() {
        return getDocumentNumber();
    }

    public String getResultDescription() {
        return getDescResult();
    }

}
