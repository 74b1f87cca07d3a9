/*
 * Groups one way of paying a deposit with the bank accounts it accepts. Banks are added with
 * addBank and kept in that order.
 */
package com.alsavo.airpaz.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A deposit payment method: its admin fee, the least amounts an agent and a sub-agent may pay,
 * and the bank accounts it pays into.
 */
public class PaymentMethod {

	private String method, name;
	private int adminFee, minAmountAgent, minAmountSubAgent;
	private List<BankAccount> banks = new ArrayList<BankAccount>();

	public PaymentMethod(String method, String name, int adminFee, int minAmountAgent, int minAmountSubAgent) {
		this.method = method;
		this.name = name;
		this.adminFee = adminFee;
		this.minAmountAgent = minAmountAgent;
		this.minAmountSubAgent = minAmountSubAgent;
	}

	public void addBank(BankAccount bank) {
		banks.add(bank);
	}

	public List<BankAccount> getBanks() {
		// The live list is returned, so a caller's changes to it change this method's banks.
		return banks;
	}

	/**
	 * One label per bank, in the order of getBanks; null when the method has no bank.
	 */
	public String[] getBankNames() {
		if (banks.isEmpty()) {
			return null;
		}
		String[] names = new String[banks.size()];
		for (int i = 0; i < names.length; i++) {
			// Index i of the result names banks.get(i), so the position of a chosen label picks
			// its account.
			names[i] = banks.get(i).getShortName();
		}
		return names;
	}

	public String getMethod() {
		return method;
	}

	public int getAdminFee() {
		return adminFee;
	}

	public int getMinAmountAgent() {
		return minAmountAgent;
	}

	public int getMinAmountSubAgent() {
		return minAmountSubAgent;
	}
}
