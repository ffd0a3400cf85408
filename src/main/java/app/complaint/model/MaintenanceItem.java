/*
 * Plain holder of a maintenance contract's work order, type, start and end dates and contractor
 * contacts, all as unparsed strings.
 */
package app.complaint.model;

/**
 * One maintenance contract of the complaint's equipment (the MAINTENANCE section of the complaint view).
 */
public class MaintenanceItem {
    public String workOrder;
    public String maintenanceType;
    public String startDate;
    public String endDate;
    public String contractorName;
    public String contractorMobile;
    public String contractorEmail;
}
