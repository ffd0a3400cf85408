/*
 * Plain holder of the equipment's warranty dates and supplier contact details, all strings with no
 * parsing or checks, null until set.
 */
package app.complaint.model;

/**
 * The warranty of the complaint's equipment (the WARRANTY section of the complaint view).
 */
public class WarrantyItem {
    public String warrantyStartDate;
    public String warrantyEndDate;
    public String supplierName;
    public String contactPerson;
    public String mobileNo;
    public String phoneNo;
    public String primaryFax;
    public String alternativeFax;
    public String primaryEmail;
    public String alternativeEmail;
    public String website;
}
