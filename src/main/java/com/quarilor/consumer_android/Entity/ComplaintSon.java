/*
 * Holds a name and an Integer check value, set through the two-argument constructor or through
 * getChe/setChe and getName/setName.
 */
package com.quarilor.consumer_android.Entity;

public class ComplaintSon {
    private Integer check;

    public Integer getChe() {
        return check;
    }

    public void setChe(Integer che) {
        this.check = che;
    }

    public ComplaintSon(String name, Integer che) {
        this.name = name;
        this.check = che;
    }

    public ComplaintSon() {
    }

    @Override
    public String toString() {
        // The output is labelled Person and prints the check field under the key che.
        return "Person{" +
                "name='" + name + '\'' +
                ", che=" + check +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;



}
