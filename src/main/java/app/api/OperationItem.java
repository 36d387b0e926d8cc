package app.api;

/**
 * Plain holder for one operation of an upload. Field names follow the JSON keys that
 * OperationLogRequest writes.
 */
public final class OperationItem {
    public String timestamp;
    public String view;
    public String viewController;
    public String action;
    public String objectId;
    public String image;
    public String targetText;
}
