/*
 * Holds the invoice fields for both title kinds in one object: company fields (name, tax code,
 * registered address and phone, bank and account) and person fields (name, phone, card id).
 * Setting one kind never clears the other, so a caller must pick which group to read or send by
 * invoice_title_type.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * Invoice details for a bill, personal or enterprise. Passed between screens as a Serializable
 * extra.
 */
public class BillInvoice implements Serializable {
	/**
	 * Read-only within this class, since it has no setter; its value is a String, so any check on
	 * it must compare strings.
	 */
	private String invoice_title_type; //1 个人 其他 企业
	private String company_name;
	private String tax_identification_code;
	private String registered_address;
	private String registered_phone;
	private String deposit_bank;
	private String bank_account;
	private String person_name;
	private String person_tel;
	private String person_card_id;

	/**
	 * May be null if it was never filled, so put the constant on the left when comparing, such as
	 * "1".equals(...).
	 */
	public String getInvoice_title_type() {
		return invoice_title_type;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getTax_identification_code() {
		return tax_identification_code;
	}

	public void setTax_identification_code(String tax_identification_code) {
		this.tax_identification_code = tax_identification_code;
	}

	public String getRegistered_address() {
		return registered_address;
	}

	public void setRegistered_address(String registered_address) {
		this.registered_address = registered_address;
	}

	public String getRegistered_phone() {
		return registered_phone;
	}

	public void setRegistered_phone(String registered_phone) {
		this.registered_phone = registered_phone;
	}

	public String getDeposit_bank() {
		return deposit_bank;
	}

	public void setDeposit_bank(String deposit_bank) {
		this.deposit_bank = deposit_bank;
	}

	public String getBank_account() {
		return bank_account;
	}

	public void setBank_account(String bank_account) {
		this.bank_account = bank_account;
	}

	public String getPerson_name() {
		return person_name;
	}

	public void setPerson_name(String person_name) {
		this.person_name = person_name;
	}

	public String getPerson_tel() {
		return person_tel;
	}

	public void setPerson_tel(String person_tel) {
		this.person_tel = person_tel;
	}

	public String getPerson_card_id() {
		return person_card_id;
	}

	public void setPerson_card_id(String person_card_id) {
		this.person_card_id = person_card_id;
	}
}
