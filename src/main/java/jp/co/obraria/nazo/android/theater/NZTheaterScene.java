package jp.co.obraria.nazo.android.theater;

/**
 * One scene of an act's theater list: the scene XML file and the inclusive page range it covers.
 */
public class NZTheaterScene {

    private String xmlFileName;
    private int fromPage;
    private int toPage;

    public String getXmlFileName() {
        return xmlFileName;
    }

    public void setXmlFileName(String xmlFileName) {
        this.xmlFileName = xmlFileName;
    }

    public int getFromPage() {
        return fromPage;
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    public int getToPage() {
        return toPage;
    }

    public void setToPage(int toPage) {
        this.toPage = toPage;
    }

    public boolean containsPage(int page) {
        return fromPage <= page && page <= toPage;
    }
}
