/*
 * Pairs a name with an Integer kept in the field check, exposed through getChe and setChe and
 * printed by toString under the label che; both values may be null.
 */
package com.quarilor.consumer_android.Entity;

public class Person {
    private String  name;
    private Integer  check;

    @Override
    public String toString() {
        return "Person{" +
                "name='" + name + '\'' +
                ", che=" + check +
                '}';
    }

    public Integer getChe() {
        return check;
    }

    public void setChe(Integer che) {
        this.check = che;
    }

    public Person(String name, Integer che) {
        this.name = name;
        this.check = che;
    }

    public Person() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
