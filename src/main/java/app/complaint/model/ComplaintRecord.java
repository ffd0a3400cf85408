/*
 * Plain holder of one complaint's display fields, all strings, with no behavior.
 */
package app.complaint.model;

public class ComplaintRecord extends ComplaintRecordBase {
	public String number;
	public String date;
	public String address;
	public String name;
	public String status;
	public String description;
}
