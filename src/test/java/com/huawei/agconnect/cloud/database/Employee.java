/*
 * Test object type with one field of each type the stub maps: id is the primary key, phone is
 * encrypted, and the short constructor sets only id, name, age and salary.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Date;

/**
 * The object type of the tests, with a field of each type.
 */
public class Employee extends CloudDBZoneObject {
    @PrimaryKey
    Integer id;
    String name;
    Integer age;
    Long badge;
    Float bonus;
    Double salary;
    Boolean active;
    Text bio;
    Date hired;
    @Encrypted
    String phone;

    public Employee() {
    }

    Employee(int id, String name, int age, double salary) {
        this.id = id;
        this.name = name;
        this.age = age;
        this.salary = salary;
    }
}
