package com.prirovo.android.cartask.models;

/**
 * One row of the expensesTypes table. An empty one has id 0 and name null.
 */
public class ExpenseType {

    private int id;
    private String name;

    public ExpenseType() {
    }

    public ExpenseType(int id, String name) {

        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, as the type spinners show it.
     */
    @Override
    public String toString() {
        return name;
    }
}
