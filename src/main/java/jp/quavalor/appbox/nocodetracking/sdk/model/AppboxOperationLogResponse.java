/*
 * Result type for an operation-log upload, carrying no fields.
 */
package jp.quavalor.appbox.nocodetracking.sdk.model;

public class AppboxOperationLogResponse {
}
