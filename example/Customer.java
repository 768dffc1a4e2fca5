/*
 * A plain bean for one customer, read and written through its getters and setters. toString prints
 * every field, including the purchase list, and this printed form is what the example shows for
 * the customers it finds.
 */
import java.util.ArrayList;

public class Customer {
    private int id;
    private String name;
    private double balance;
    private ArrayList purchases;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getBalance() { return balance; }
    public void setBalance(double balance) { this.balance = balance; }
    /**
     * Returns the list held by this customer itself, not a copy, so a caller's changes to it show
     * here.
     */
    public ArrayList getPurchases() { return purchases; }
    public void setPurchases(ArrayList purchases) { this.purchases = purchases; }

    public String toString() {
        return "Customer " + id + " " + name + " balance=" + balance + " purchases=" + purchases;
    }
}
