/*
 * Holds the strings and numbers of one service entry, set and read only through plain accessors.
 * toString joins seven of the fields into labelled lines, one per field.
 */
package unnamed;

public final class ServiceDetails {
    /**
     * The string fields start out empty rather than null, so the getters and toString never see
     * null unless a setter passes it in.
     */
    private String number = "";
    private String content = "";
    private String charge = "";
    private String premiumContent = "";
    private String stringCost = "";
    private int articleCost;
    private int price;
    private boolean flag;
    /**
     * Both counters start at 0, and only their setters change them.
     */
    private int retries = 0;
    private int attempts = 0;
    /**
     * Defaults to 0 until setTimestamp runs.
     */
    private long timestamp;

    public final int getArticleCost() {
        return this.articleCost;
    }

    public final String getPremiumContent() {
        return this.premiumContent;
    }

    public final String getCharge() {
        return this.charge;
    }

    public final int getPrice() {
        return this.price;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getNumber() {
        return this.number;
    }

    public final String getStringCost() {
        return this.stringCost;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final void setCharge(String charge) {
        this.charge = charge;
    }

    public final void setPremiumContent(String premiumContent) {
        this.premiumContent = premiumContent;
    }

    public final void setArticleCost(int articleCost) {
        this.articleCost = articleCost;
    }

    public final void setStringCost(String stringCost) {
        this.stringCost = stringCost;
    }

    public final boolean isFlag() {
        return this.flag;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }

    public final int getRetries() {
        return this.retries;
    }

    public final void setRetries(int retries) {
        this.retries = retries;
    }

    public final int getAttempts() {
        return this.attempts;
    }

    public final void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * flag, retries, attempts and timestamp are left out. Each line ends with a newline, and the
     * last one adds a second newline.
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Бесплатный номер:" + this.number + "\n");
        buffer.append("Бесплатный контент:" + this.content + "\n");
        buffer.append("Расход число:" + this.charge + "\n");
        buffer.append("Премиум-контент:" + this.premiumContent + "\n");
        buffer.append("Расход статьи:" + this.articleCost + "\n");
        buffer.append("Плата цена:" + this.price + "\n");
        buffer.append("Расход строки:" + this.stringCost + "\n\n");
        return buffer.toString();
    }
}
