/*
 * Carries a set of device identity strings, such as manufacturer, brand, model, product, device,
 * display, id and hardware, plus a show name and a phone name. It exposes getters and setters for
 * them and makes them Parcelable so the set can be passed between components. Every field starts
 * as an empty string, so a fresh instance holds no nulls until a setter or the Parcel constructor
 * assigns one. writeToParcel and the Parcel constructor list all ten fields in the same order, and
 * the format depends on that. A field added to one must go in at the same position in the other.
 */
package com.valtarel.fenshen.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DisguiseInfo implements Parcelable {

    /**
     * Empty-string defaults mean an unset field reads as ""; the setters store whatever they
     * receive, including null.
     */
    public String manufacturer = "";
    public String brandName = "";
    public String showName = "";
    public String phoneName = "";
    public String model = "";
    public String product = "";
    public String device = "";
    public String display = "";
    public String id = "";
    public String hardware = "";

    public DisguiseInfo() {
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getShowName() {
        return showName;
    }

    public String getModel() {
        return model;
    }

    public String getProduct() {
        return product;
    }

    public String getDevice() {
        return device;
    }

    public String getId() {
        return id;
    }

    public String getDisplay() {
        return display;
    }

    public String getHardware() {
        return hardware;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an empty field shows as '' and a null one as
        // 'null', keeping the two apart in logs.
        StringBuilder sb = new StringBuilder();
        sb.append("DisguiseInfo{");
        sb.append("manufacturer='").append(manufacturer).append('\'');
        sb.append(", brandName='").append(brandName).append('\'');
        sb.append(", showName='").append(showName).append('\'');
        sb.append(", phoneName='").append(phoneName).append('\'');
        sb.append(", model='").append(model).append('\'');
        sb.append(", product='").append(product).append('\'');
        sb.append(", device='").append(device).append('\'');
        sb.append(", display='").append(display).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append(", hardware='").append(hardware).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly: manufacturer, brandName, showName,
        // phoneName, model, product, device, display, id, hardware.
        dest.writeString(manufacturer);
        dest.writeString(brandName);
        dest.writeString(showName);
        dest.writeString(phoneName);
        dest.writeString(model);
        dest.writeString(product);
        dest.writeString(device);
        dest.writeString(display);
        dest.writeString(this.id);
        dest.writeString(hardware);
    }

    /**
     * Reads in the same order as writeToParcel; a null written with writeString comes back as
     * null, replacing the empty-string default.
     */
    public DisguiseInfo(Parcel in) {
        manufacturer = in.readString();
        brandName = in.readString();
        showName = in.readString();
        phoneName = in.readString();
        model = in.readString();
        product = in.readString();
        device = in.readString();
        display = in.readString();
        id = in.readString();
        hardware = in.readString();
    }

    /**
     * Creator used by the framework to rebuild instances and arrays from a Parcel via the Parcel
     * constructor.
     */
    public static final Creator<DisguiseInfo> CREATOR = new Creator<DisguiseInfo>() {
        @Override
        public DisguiseInfo createFromParcel(Parcel in) {
            return new DisguiseInfo(in);
        }

        @Override
        public DisguiseInfo[] newArray(int size) {
            return new DisguiseInfo[size];
        }
    };
}
