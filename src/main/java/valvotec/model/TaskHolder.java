/*
 * Pairs one TaskAssign with the General lists of statuses and types; all three are read-only and
 * null until filled.
 */
package valvotec.model;

import java.util.List;

public class TaskHolder {

    private TaskAssign task;
    private List<General> statuses;
    private List<General> types;

    public TaskAssign getTask() {
        return task;
    }

    public List<General> getStatuses() {
        return statuses;
    }

    public List<General> getTypes() {
        return types;
    }
}
