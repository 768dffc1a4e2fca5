/**
 * A bean for one purchase, linked to its customer by customerId, with an empty constructor beside
 * the full one. toString prints only the item, so a printed customer lists its purchases by name.
 */
public class Purchase {
    private int id;
    private int customerId;
    private String item;

    public Purchase() {}
    public Purchase(int id, int customerId, String item) {
        this.id = id;
        this.customerId = customerId;
        this.item = item;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCustomerId() { return customerId; }
    public void setCustomerId(int customerId) { this.customerId = customerId; }
    public String getItem() { return item; }
    public void setItem(String item) { this.item = item; }

    public String toString() { return item; }
}
