/*
 * Runs the mapper's calls on Customer once, from start to end. It gets the interface from DBMapper
 * and stores Ann with her two purchases as a tree and Bob on his own. It then finds Ann by key to
 * depth 1, updates Bob's whole row and Ann's name, lists every customer, deletes Bob by key and
 * prints the keys left.
 */
import com.zenlabex.tdd.tools.dbMapper.AttrValMap;
import com.zenlabex.tdd.tools.dbMapper.DBInterface;
import com.zenlabex.tdd.tools.dbMapper.DBMapper;

import java.util.ArrayList;

/**
 * Stores, finds, updates and deletes customers through the mapping context "default" of
 * ./dbmapper.xml.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        DBInterface db = DBMapper.getInstance().getDBInterface();

        Customer ann = new Customer();
        ann.setId(1);
        ann.setName("Ann");
        ann.setBalance(10.5);
        ArrayList purchases = new ArrayList();
        purchases.add(new Purchase(1, 1, "lamp"));
        purchases.add(new Purchase(2, 1, "chair"));
        ann.setPurchases(purchases);
        // createTree also stores the purchases list, while create for Bob stores his row alone.
        db.createTree(ann);

        Customer bob = new Customer();
        bob.setId(2);
        bob.setName("Bob");
        db.create(bob);

        System.out.println("found:   " + db.findByPrimaryKey(Integer.valueOf(1), Customer.class, 1));

        bob.setBalance(99);
        db.update(bob);
        AttrValMap values = new AttrValMap();
        values.put("name", "Ann Smith");
        // true also sets the new name on ann itself, as CrudTest shows for a Pet's name.
        db.update(ann, values, true);
        System.out.println("all:     " + db.findAll(Customer.class));

        System.out.println("deleted: " + db.deleteByPrimaryKey(Integer.valueOf(2), Customer.class));
        System.out.println("left:    " + db.findAllPrimaryKeys(Customer.class));
    }
}
