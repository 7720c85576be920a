package ralrano.core.share;

/**
 * Where the share dialog reports a share: the report URL, the shared item's id and the user's
 * token.
 */
public class ReportParams {

    private String id;
    private String reportUrl;
    private String token;

    public String getId() {
        return id;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
