/*
 * Plain record of bank card details. Its six String fields are public and also wrapped by getters
 * and setters, so code may change them either way, and no accessor checks or converts its value.
 */
package com.melvodor.client.android.entity;

public class BankInfo {

    public String bank_name;
    public String card_prefix;
    public String card_length;
    public String card_name;
    public String card_type;
    public String clearing_bank_name;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCard_prefix() {
        return card_prefix;
    }

    public void setCard_prefix(String card_prefix) {
        this.card_prefix = card_prefix;
    }

    /**
     * card_length is kept as text, so a caller comparing it with a card number's length must parse
     * it first and handle null or non-numeric values.
     */
    public String getCard_length() {
        return card_length;
    }

    public void setCard_length(String card_length) {
        this.card_length = card_length;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getClearing_bank_name() {
        return clearing_bank_name;
    }

    public void setClearing_bank_name(String clearing_bank_name) {
        this.clearing_bank_name = clearing_bank_name;
    }
}
