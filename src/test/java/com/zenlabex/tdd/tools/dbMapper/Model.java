/*
 * Beans that the test mapping files map. Person has an Address and holds pets as one reference, a
 * list, an array and an Enumeration. Pet is the child row with its owner's id, Account has the
 * composite key AccountKey, and AllTypes has one field per basic type. Fields are package-private
 * and reached through getters and setters, and toString gives short forms such as id/ownerId/name
 * that the tests compare against.
 */
package com.zenlabex.tdd.tools.dbMapper;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * The classes that the test mapping files map.
 */
public class Model {
    /**
     * Has no key of its own; a Person reaches its city through getAddress, and TreeTest reads it
     * as a nested column of the person row.
     */
    public static class Address {
        String city;
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
    }

    public static class Person {
        int id;
        String name;
        /**
         * Created with the person, so a new Person always has an address to hold its city.
         */
        Address address = new Address();
        /**
         * Four ways to hold the same pets; each mapping context maps some of them, as ConfigTest
         * and TreeTest show.
         */
        Pet pet;
        ArrayList pets;
        Pet[] petArray;
        Enumeration petEnum;
        public Person() {}
        /**
         * Puts the city into the address built above rather than a new one.
         */
        public Person(int id, String name, String city) { this.id = id; this.name = name; address.city = city; }
        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        /**
         * Has no setter, so the address object is changed only through its own setCity.
         */
        public Address getAddress() { return address; }
        public Pet getPet() { return pet; }
        public void setPet(Pet pet) { this.pet = pet; }
        public ArrayList getPets() { return pets; }
        public void setPets(ArrayList pets) { this.pets = pets; }
        public Pet[] getPetArray() { return petArray; }
        public void setPetArray(Pet[] petArray) { this.petArray = petArray; }
        public Enumeration getPetEnum() { return petEnum; }
        public void setPetEnum(Enumeration petEnum) { this.petEnum = petEnum; }
    }

    public static class Pet {
        int id;
        /**
         * Holds the owning Person's id, so TreeTest builds each pet with ownerId equal to its
         * person's id.
         */
        int ownerId;
        String name;
        public Pet() {}
        public Pet(int id, int ownerId, String name) { this.id = id; this.ownerId = ownerId; this.name = name; }
        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getOwnerId() { return ownerId; }
        public void setOwnerId(int ownerId) { this.ownerId = ownerId; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String toString() { return id + "/" + ownerId + "/" + name; }
    }

    /**
     * Account's key class: bank and num together identify a row, and its bank/num toString is what
     * the key finders print.
     */
    public static class AccountKey {
        String bank;
        int num;
        public AccountKey() {}
        public AccountKey(String bank, int num) { this.bank = bank; this.num = num; }
        public String getBank() { return bank; }
        public void setBank(String bank) { this.bank = bank; }
        public int getNum() { return num; }
        public void setNum(int num) { this.num = num; }
        public String toString() { return bank + "/" + num; }
    }

    /**
     * Extends its key class, so an Account carries bank and num too, and its toString adds the
     * balance, as in b/2/6.0.
     */
    public static class Account extends AccountKey {
        double balance;
        public Account() {}
        public Account(String bank, int num, double balance) { super(bank, num); this.balance = balance; }
        public double getBalance() { return balance; }
        public void setBalance(double balance) { this.balance = balance; }
        public String toString() { return super.toString() + "/" + balance; }
    }

    public static class AllTypes {
        /**
         * id is the primitive int and intW its wrapper; every other basic type has both a
         * primitive and a wrapper field.
         */
        int id; String str; Integer intW; short shortP; Short shortW; char charP; Character charW;
        byte byteP; Byte byteW; long longP; Long longW; float floatP; Float floatW;
        double doubleP; Double doubleW; boolean boolP; Boolean boolW;
        public int getId() { return id; }
        public void setId(int v) { id = v; }
        public String getStr() { return str; }
        public void setStr(String v) { str = v; }
        public Integer getIntW() { return intW; }
        public void setIntW(Integer v) { intW = v; }
        public short getShortP() { return shortP; }
        public void setShortP(short v) { shortP = v; }
        public Short getShortW() { return shortW; }
        public void setShortW(Short v) { shortW = v; }
        public char getCharP() { return charP; }
        public void setCharP(char v) { charP = v; }
        public Character getCharW() { return charW; }
        public void setCharW(Character v) { charW = v; }
        public byte getByteP() { return byteP; }
        public void setByteP(byte v) { byteP = v; }
        public Byte getByteW() { return byteW; }
        public void setByteW(Byte v) { byteW = v; }
        public long getLongP() { return longP; }
        public void setLongP(long v) { longP = v; }
        public Long getLongW() { return longW; }
        public void setLongW(Long v) { longW = v; }
        public float getFloatP() { return floatP; }
        public void setFloatP(float v) { floatP = v; }
        public Float getFloatW() { return floatW; }
        public void setFloatW(Float v) { floatW = v; }
        public double getDoubleP() { return doubleP; }
        public void setDoubleP(double v) { doubleP = v; }
        public Double getDoubleW() { return doubleW; }
        public void setDoubleW(Double v) { doubleW = v; }
        /**
         * Getters of boolean fields are named get, not is.
         */
        public boolean getBoolP() { return boolP; }
        public void setBoolP(boolean v) { boolP = v; }
        public Boolean getBoolW() { return boolW; }
        public void setBoolW(Boolean v) { boolW = v; }
        /**
         * Joins every field with spaces, so two objects with equal fields print the same and one
         * comparison checks a full round trip.
         */
        public String toString() {
            return id + " " + str + " " + intW + " " + shortP + " " + shortW + " " + charP + " " + charW + " " +
                byteP + " " + byteW + " " + longP + " " + longW + " " + floatP + " " + floatW + " " +
                doubleP + " " + doubleW + " " + boolP + " " + boolW;
        }
    }
}
