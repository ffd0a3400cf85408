/*
 * Plain holder of six complaint strings, the same fields as ComplaintRecord.
 */
package app.complaint.model;

public class ComplaintSummary {
	public String number;
	public String date;
	public String address;
	public String name;
	public String status;
	public String description;
}
