/*
 * Empty base class with no fields or methods, extended by ComplaintRecord.
 */
package app.complaint.model;

public class ComplaintRecordBase {
}
