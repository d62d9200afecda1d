/*
 * Carries one Customer together with option lists for countries, cities, account types and extra
 * link types. setCustomer swaps in the record while the option lists stay in place.
 */
package valvotec.model;

import java.util.List;

public class CustomerDetailHolder {
	private Customer customer;
	private List<General> countrys;
	private List<General> citys;
	private List<General> accTypes;
	private List<General> extraLinkTypes;

	public List<General> getAccTypes() {
		return accTypes;
	}

	public List<General> getCitys() {
		return citys;
	}

	public List<General> getCountrys() {
		return countrys;
	}

	public Customer getCustomer() {
		return customer;
	}

	public List<General> getExtraLinkTypes() {
		return extraLinkTypes;
	}

	/**
	 * Stores the reference it is given, null included.
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

}
