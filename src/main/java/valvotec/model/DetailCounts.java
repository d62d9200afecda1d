package valvotec.model;

public class DetailCounts {

	/**
	 * Counts are held as strings, so callers must parse them and handle null.
	 */
	private String total;
	private String accepted;
	private String opened;

	public String getAccepted() {
		return accepted;
	}

	public String getOpened() {
		return opened;
	}

	public String getTotal() {
		return total;
	}
}
