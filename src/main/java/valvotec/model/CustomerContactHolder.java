/*
 * Bundles a list of customer contacts with the country and city option lists.
 */
package valvotec.model;

import java.util.List;

public class CustomerContactHolder {
	private List<CustomerContact> contacts;
	private List<General> countrys;
	private List<General> citys;

	public List<General> getCitys() {
		return citys;
	}

	public List<CustomerContact> getContacts() {
		return contacts;
	}

	public List<General> getCountrys() {
		return countrys;
	}
}
