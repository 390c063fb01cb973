package report;

/**
 * What ServiceSupplier kind 5 builds; nothing calls a member of it.
 */
public final class ReportUploader {
}
