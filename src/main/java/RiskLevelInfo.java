/**
 * Holds the single risk-level string taken from a risk service result.
 */
public class RiskLevelInfo {
    private String riskLevel;

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }
}
