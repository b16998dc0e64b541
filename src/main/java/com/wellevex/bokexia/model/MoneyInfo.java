/*
 * Holds a parking fee quote for one vehicle at one park. It keeps park code and name, vehicle
 * number, entry and exit times as strings, several int durations and amounts, a coupon flag, a
 * list of supported payment codes and a list of deductions. The nested Deduction type describes
 * one deduction with an id, a name, a double amount, a type and a timeout, and is identified by
 * its id alone. All setters store values unchecked, and the list setters keep the caller's list
 * rather than copying it.
 */
package com.wellevex.bokexia.model;

import java.util.List;

/**
 * 停车费用信息
 */
public class MoneyInfo {
    private String parkcode;
    private String parkname;
    private String vehicleno;
    private String entertime;
    private String exittime;
    /**
     * alltime, moneytime, money and freetime are ints with no units defined here, and nothing in
     * this class enforces any relation between them.
     */
    private int alltime;
    private int moneytime;
    private int money;
    private int freetime;
    /**
     * An int rather than a boolean; any value is stored, and it is 0 until set.
     */
    private int enablecoupon;
    /**
     * Holds payment support codes as Integer values; it is null until setPaysupports is called.
     */
    private List<Integer> paysupports;
    private List<Deduction> deductions;

    public void setParkcode(String parkcode) {
        this.parkcode = parkcode;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public void setVehicleno(String vehicleno) {
        this.vehicleno = vehicleno;
    }

    public void setEntertime(String entertime) {
        this.entertime = entertime;
    }

    public void setExittime(String exittime) {
        this.exittime = exittime;
    }

    public void setAlltime(int alltime) {
        this.alltime = alltime;
    }

    public void setMoneytime(int moneytime) {
        this.moneytime = moneytime;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setFreetime(int freetime) {
        this.freetime = freetime;
    }

    public void setEnablecoupon(int enablecoupon) {
        this.enablecoupon = enablecoupon;
    }

    public String getParkcode() {
        return parkcode;
    }

    public String getParkname() {
        return parkname;
    }

    public String getVehicleno() {
        return vehicleno;
    }

    public String getEntertime() {
        return entertime;
    }

    public String getExittime() {
        return exittime;
    }

    public int getAlltime() {
        return alltime;
    }

    public int getMoneytime() {
        return moneytime;
    }

    public int getMoney() {
        return money;
    }

    public int getFreetime() {
        return freetime;
    }

    public int getEnablecoupon() {
        return enablecoupon;
    }

    public List<Integer> getPaysupports() {
        return paysupports;
    }

    public void setPaysupports(List<Integer> paysupports) {
        this.paysupports = paysupports;
    }

    public List<Deduction> getDeductions() {
        return deductions;
    }

    public void setDeductions(List<Deduction> deductions) {
        this.deductions = deductions;
    }

    /**
     * Deduction is a non-static inner class, so building one with new needs an enclosing MoneyInfo
     * instance, as in moneyInfo.new Deduction().
     */
    public class Deduction {
        private String id;
        private String name;
        /**
         * This amount is a double while MoneyInfo.money is an int, so arithmetic that mixes the
         * two widens to double.
         */
        private double money;
        private int type;
        private String timeout;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTimeout() {
            return timeout;
        }

        public void setTimeout(String timeout) {
            this.timeout = timeout;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Deduction deduction = (Deduction) o;
            // Equality uses only id, which must be non-null. Two deductions with the same id but
            // different amounts count as equal, so contains and remove on a list match by id.
            return id.equals(deduction.id);
        }

        @Override
        public int hashCode() {
            // Hashes only id so it stays consistent with equals.
            return id.hashCode();
        }
    }
}
