/*
 * Decision record that Android can pass between components as a Parcelable. Only six fields cross
 * a parcel: id, name, type, date, statu and formNumber, written by writeToParcel and read back in
 * the same order by the Parcel constructor. After a round trip every other field, such as
 * documents, addUser or transDate, comes back null. CREATOR is the factory Android uses to rebuild
 * instances and arrays.
 */
package valvotec.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class Decision implements Parcelable {


	private String id;
	private String formNumber;
	private String approving;
	private String team;
	private List<General> decType;
	private Date transDate;
	private String type;
	private String deptName;
	private List<Document> documents;
	private String emailUser;
	private String compCode;
	private Date addDate;
	private String appUser;
	private General addUser;
	private Date updDate;
	private General updUser;
	private Date apprefDate;
	private General apprefUser;
	private String apprefDec;
	private String authUser;
	private List<General> author;
	private String text;
	private String docCount;
	private String name;
	/**
	 * date is a String and is parceled, unlike transDate, addDate and updDate, which are Date
	 * objects and are not written.
	 */
	private String date;
	private String statu;

	/**
	 * The read order must match the write order in writeToParcel exactly; swapping two reads would
	 * put, for example, the name into type.
	 */
	protected Decision(Parcel in) {
		id = in.readString();
		name = in.readString();
		type = in.readString();
		date = in.readString();
		statu = in.readString();
		formNumber = in.readString();
	}



	public String getType () {
		return type;
	}

	public Date getAddDate() {
		return addDate;
	}

	public General getAddUser() {
		return addUser;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Date getApprefDate() {
		return apprefDate;
	}

	public String getApprefDec() {
		return apprefDec;
	}

	public General getApprefUser() {
		return apprefUser;
	}

	public String getDate() {
		return date;
	}

	public List<General> getDecType() {
		return decType;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStatu() {
		return statu;
	}

	public String getTeam() {
		return team;
	}

	/**
	 * Android finds this static field by name to rebuild a Decision from a parcel; newArray only
	 * allocates an array of nulls.
	 */
	public static final Creator<Decision> CREATOR = new Creator<Decision>() {
		@Override
		public Decision createFromParcel(Parcel in) {
			return new Decision(in);
		}

		@Override
		public Decision[] newArray(int size) {
			return new Decision[size];
		}
	};

	/**
	 * flags is ignored; the six strings are written in the order the Parcel constructor reads
	 * them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(date);
		dest.writeString(statu);
		dest.writeString(formNumber);
	}

	public String getText() {
		return text;
	}

	public Date getTransDate() {
		return transDate;
	}

	/**
	 * Title is the name field, and getEffectiveDate returns the date string rather than any of the
	 * Date fields.
	 */
	public String getTitle() {
		return getName();
	}

	public String getEffectiveDate() {
		return getDate();
	}

}
