/*
 * Carries the token, timestamp, platform and OperationItem list that OperationLogRequest sends.
 */
package app.api;

import java.util.ArrayList;

public final class OperationBatch {
    public ArrayList operations;
    public String platform;
    public String timestamp;
    public String token;
}
