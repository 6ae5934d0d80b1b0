/*
 * Groups a list of start/end time pairs with a total and an accuracy string, which the two
 * constants name as day or hour. The three @Expose fields are the serialised ones. equals and
 * hashCode cover all three, so two groups match only when sum, accuracy and the item lists all
 * match element by element.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeGroupItemModel implements Serializable {
    public static final String ACCURACY_TYPE_DAY = "day";
    public static final String ACCURACY_TYPE_HOUR = "hour";
    @Expose
    private double sum;
    @Expose
    private String accuracy;
    @Expose
    public List<TimeValuePair> items = new ArrayList<>();

    public double getSum() {
        return sum;
    }

    public TimeGroupItemModel setSum(double value) {
        this.sum = value;
        return this;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public TimeGroupItemModel setAccuracy(String value) {
        this.accuracy = value;
        return this;
    }

    public List<TimeValuePair> getItems() {
        return items;
    }

    public TimeGroupItemModel setItems(List<TimeValuePair> items) {
        this.items = items;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeGroupItemModel that = (TimeGroupItemModel) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // agrees with hashCode hashing the raw bits of sum.
        if (Double.compare(that.sum, sum) != 0) return false;
        if (accuracy != null ? !accuracy.equals(that.accuracy) : that.accuracy != null)
            return false;
        return items != null ? items.equals(that.items) : that.items == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(sum);
        // The 64 bits of sum are folded into an int by XOR-ing the high half onto the low half.
        // accuracy and items are then mixed in with the usual multiply-by-31 step.
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }
}
