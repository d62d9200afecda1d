/*
 * Holds four counts as strings: total, accepted, opened and assigned. The extra getters return the
 * same values under other names.
 */
package valvotec.model;

public class DetailCounts {

	private String total;
	private String accepted;
	private String opened;
	private String assigned;

	public String getAccepted() {
		return accepted;
	}

	public String getOpened() {
		return opened;
	}

	public String getTotal() {
		return total;
	}

	/**
	 * Assigned count is read only through this getter; no plain getAssigned exists here.
	 */
	public String getAssignedCount() {
		return assigned;
	}

	public String getAcceptedCount() {
		return getAccepted();
	}

	/**
	 * getAll and getAllCount both return total, as getOpen and getOpenCount both return opened.
	 */
	public String getAllCount() {
		return getTotal();
	}

	public String getAll() {
		return getTotal();
	}

	public String getOpenCount() {
		return getOpened();
	}

	public String getOpen() {
		return getOpened();
	}

}
