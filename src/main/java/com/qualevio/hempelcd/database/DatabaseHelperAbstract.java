/*
 * Gives DatabaseHelper one fixed list that pairs each stored entity class with a lookup name, so
 * subclasses only have to choose a file name. DatabaseManager calls the same static factory to
 * build its map from names to classes. Both sides therefore see the same 28 pairs. The helper uses
 * the classes to create, clear and drop tables, and the manager uses the names to find DAOs.
 */
package com.qualevio.hempelcd.database;

import android.content.Context;

import androidx.core.util.Pair;

import com.qualevio.hempelcd.data.AccountInfo;
import com.qualevio.hempelcd.data.AdditionalCost;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.Basket;
import com.qualevio.hempelcd.data.BillingData;
import com.qualevio.hempelcd.data.Brand;
import com.qualevio.hempelcd.data.BussinessContact;
import com.qualevio.hempelcd.data.BussinessUnit;
import com.qualevio.hempelcd.data.ColorSystem;
import com.qualevio.hempelcd.data.ColorSystemProduct;
import com.qualevio.hempelcd.data.DeliveryAddress;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.Multitint;
import com.qualevio.hempelcd.data.Notification;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.OrderDetails;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductDescription;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.data.SearchHistory;
import com.qualevio.hempelcd.data.Term;
import com.qualevio.hempelcd.data.Timestamp;
import com.qualevio.hempelcd.data.TotalData;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.ProductProperty;
import com.qualevio.hempelcd.framework.PropertyContainer;

import java.util.ArrayList;
import java.util.Collection;

public abstract class DatabaseHelperAbstract extends DatabaseHelper {

  public DatabaseHelperAbstract(Context context, String databaseName) {
    // makeClassProvider is static, so it can be called inside the super call before this object
    // exists.
    super(context, databaseName, makeClassProvider());
  }

  public static DatabaseManager.TableClassProvider makeClassProvider() {
    return new DatabaseManager.TableClassProvider() {
      // A new list is built on each call, so whatever a caller does to the returned collection has
      // no effect on later callers.
      @Override public Collection<Pair<Class, String>> getTableClasses() {
        // The order here is the order in which DatabaseHelper creates, clears and drops the
        // tables.
        Collection<Pair<Class, String>> collection = new ArrayList<>();
        // The string is the key that DatabaseManager.getDao(String) looks up; the table name
        // ORMLite actually creates comes from the class itself, not from this string.
        collection.add(new Pair<Class, String>(Notification.class, "notifications"));
        collection.add(new Pair<Class, String>(Timestamp.class, "timestamps"));
        collection.add(new Pair<Class, String>(AccountInfo.class, "accountInfo"));
        collection.add(new Pair<Class, String>(Basket.class, "baskets"));
        // Basket's nested element classes are separate entities, so each one needs its own entry
        // to get a table.
        collection.add(new Pair<Class, String>(Basket.ServerBasketElement.class, "serverBasketElements"));
        collection.add(new Pair<Class, String>(Basket.LocalBasketElement.class, "localBasketElements"));
        collection.add(new Pair<Class, String>(BillingData.class, "billingData"));
        collection.add(new Pair<Class, String>(OrderDetails.class, "orderDetails"));
        collection.add(new Pair<Class, String>(DeliveryAddress.class, "deliveryData"));
        collection.add(new Pair<Class, String>(Order.class, "orders"));
        collection.add(new Pair<Class, String>(ProductDescription.class, "productDescription"));
        collection.add(new Pair<Class, String>(PropertyContainer.class, "propertyContainers"));
        // Lookups by name must use this exact key, for example getDao("propertyProperties")
        // resolves to ProductProperty.
        collection.add(new Pair<Class, String>(ProductProperty.class, "propertyProperties"));
        collection.add(new Pair<Class, String>(Product.class, "products"));
        collection.add(new Pair<Class, String>(ProductSku.class, "productSkus"));
        collection.add(new Pair<Class, String>(Address.class, "addresses"));
        collection.add(new Pair<Class, String>(TotalData.class, "totalData"));
        collection.add(new Pair<Class, String>(User.class, "users"));
        collection.add(new Pair<Class, String>(SearchHistory.class, "history"));
        collection.add(new Pair<Class, String>(Brand.class, "brands"));
        collection.add(new Pair<Class, String>(ColorSystem.class, "colorSystems"));
        collection.add(new Pair<Class, String>(ColorSystemProduct.class, "colorSystemsProduct"));
        collection.add(new Pair<Class, String>(Multitint.class, "multitints"));
        collection.add(new Pair<Class, String>(AdditionalCost.class, "additionalCosts"));
        collection.add(new Pair<Class, String>(BussinessUnit.class, "bussinessUnits"));
        collection.add(new Pair<Class, String>(BussinessContact.class, "businessContacts"));
        collection.add(new Pair<Class, String>(Term.class, "terms"));
        // Every name in this list is distinct, so no entry in DatabaseManager's name map
        // overwrites another. A class left off the list gets no table and cannot be found by name.
        collection.add(new Pair<Class, String>(Favourite.class, "favourites"));

        // Returning the list without copying it is fine, because each call builds its own.
        return collection;
      }
    };
  }
}
