/*
 * Groups one Expense header with its list of ExpenseItem lines and General lookup lists for
 * expense types, currencies, kdvGroups, kmCenters and projects. Only the expense, the expense
 * types and the items have setters here.
 */
package valvotec.model;

import java.util.List;

public class ExpenseHolder {

    private Expense expense;
    private List<ExpenseItem> item;
    private List<General> expenseTypes;
    private List<General> currencies;
    private List<General> kdvGroups;
    private List<General> kmCenters;
    private List<General> projects;

    public List<General> getCurrencies() {
        return currencies;
    }

    public Expense getExpense() {
        return expense;
    }

    public List<General> getExpenseTypes() {
        return expenseTypes;
    }

    public List<ExpenseItem> getItem() {
        return item;
    }

    public List<General> getKdvGroups() {
        return kdvGroups;
    }

    public List<General> getKmCenters() {
        return kmCenters;
    }

    public List<General> getProjects() {
        return projects;
    }

    public void setExpense(Expense expense) {
        this.expense = expense;
    }

    public void setExpenseTypes(List<General> expenseTypes) {
        this.expenseTypes = expenseTypes;
    }

    public void setItem(List<ExpenseItem> item) {
        this.item = item;
    }

    /**
     * getExpenseItems and setExpenseItems go through getItem and setItem, so both names refer to
     * the same list reference.
     */
    public List<ExpenseItem> getExpenseItems() {
        return getItem();
    }

    public void setExpenseItems(List<ExpenseItem> item) {
        setItem(item);
    }

}
