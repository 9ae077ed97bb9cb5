/*
 * Describes one payment option as strings: id, image, title, comment, minimum and maximum amount,
 * charges, add type and a selection flag. Every field is fixed after construction except
 * isSelected, the one value a holder of this object can update in place.
 */
package com.selvelio.kingbooki.model;

public class PaymentTypeModel {
    private String id,image,title,comment,min_amount,max_amount,charges,add_type,isSelected;

    public PaymentTypeModel(String id, String image, String title, String comment, String min_amount, String max_amount, String charges, String add_type, String isSelected) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.comment = comment;
        this.min_amount = min_amount;
        this.max_amount = max_amount;
        this.charges = charges;
        this.add_type = add_type;
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public String getMin_amount() {
        return min_amount;
    }

    public String getMax_amount() {
        return max_amount;
    }

    public String getCharges() {
        return charges;
    }

    public String getAdd_type() {
        return add_type;
    }

    public String getIsSelected() {
        return isSelected;
    }

    /**
     * Stores the string as given, with no check. The getter returns the value last set here, or
     * the constructor's value if this is never called.
     */
    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }
}
