/*
 * Plain holder for a veh string and a ceklis flag, each read and set through its own getter and
 * setter.
 */
package com.selroren.raksaclaim2.storage;

public class DataVehicleStorage {
    String veh;
    boolean ceklis;

    public String getVeh() {
        return veh;
    }

    public void setVeh(String veh) {
        this.veh = veh;
    }

    public boolean isCeklis() {
        return ceklis;
    }

    public void setCeklis(boolean ceklis) {
        this.ceklis = ceklis;
    }
}
