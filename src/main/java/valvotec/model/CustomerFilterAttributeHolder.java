/*
 * Option lists for filtering customers: countries, cities, account groups and three list groups
 * named akrs, cngs and lpgs. The getters after getLpgs are aliases over these same six lists.
 */
package valvotec.model;

import java.util.List;

public class CustomerFilterAttributeHolder {
	private List<General> countrys;
	private List<General> citys;
	private List<General> accountGroups;
	private List<General> akrs;
	private List<General> cngs;
	private List<General> lpgs;

	public List<General> getAccountGroups() {
		return accountGroups;
	}

	public List<General> getAkrs() {
		return akrs;
	}

	public List<General> getCitys() {
		return citys;
	}

	public List<General> getCngs() {
		return cngs;
	}

	public List<General> getCountrys() {
		return countrys;
	}

	public List<General> getLpgs() {
		return lpgs;
	}

	/**
	 * getCountries and getCities return the countrys and citys lists.
	 */
	public List<General> getCountries() {
		return getCountrys();
	}

	public List<General> getCities() {
		return getCitys();
	}

	/**
	 * Account types are the accountGroups list.
	 */
	public List<General> getAccountTypes() {
		return getAccountGroups();
	}

	/**
	 * getCngCompanies, getFuelCompanies and getLpgCompanies return cngs, akrs and lpgs in that
	 * order.
	 */
	public List<General> getCngCompanies() {
		return getCngs();
	}

	public List<General> getFuelCompanies() {
		return getAkrs();
	}

	public List<General> getLpgCompanies() {
		return getLpgs();
	}

}
