/*
 * A plain value holder for one bank account of a payment method, set once in the constructor and
 * never changed.
 */
package com.alsavo.airpaz.common;

/**
 * A bank account a deposit can be paid into.
 */
public class BankAccount {

	private String code, bankName, shortName, accountNumber, accountName;

	public BankAccount(String code, String bankName, String shortName, String accountNumber, String accountName) {
		this.code = code;
		this.bankName = bankName;
		this.shortName = shortName;
		this.accountNumber = accountNumber;
		this.accountName = accountName;
	}

	public String getCode() {
		return code;
	}

	public String getBankName() {
		return bankName;
	}

	/** The label of the bank in a list. */
	String getShortName() {
		return shortName;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAccountName() {
		return accountName;
	}
}
