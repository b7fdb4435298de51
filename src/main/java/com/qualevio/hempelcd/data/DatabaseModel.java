/*
 * Base for all stored models: each instance can save or delete itself at once, or be queued per
 * runtime class in a shared static map for a batch write. saveLists drains that map under its
 * lock: it deletes old product properties and order content, writes the listed classes in fixed
 * order, writes the rest, then names colour-system products. Each batch replaces rows: queued
 * models are deleted by id and those not flagged deleted are created again, so a server deletion
 * flag removes a row.
 */
package com.qualevio.hempelcd.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ProductProperty;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

public abstract class DatabaseModel extends Jsonable{
    private static final String TAG = "DatabaseModel";
    /**
     * Gson reads and writes this under the key "timeStamp"; it is also a stored column.
     */
    @Getter
    @SerializedName("timeStamp")
    @DatabaseField
    public long timestamp;

    abstract public int getId();

    /**
     * Set from the server's deletion flag; saveCollectionForClass still deletes such a model's row
     * but never creates it again.
     */
    @DatabaseField
    @Getter
    boolean deleted;

    public Context getContext() {
        return DatabaseManager.getCurrentInstance().getContext();
    }

    /**
     * Looks up the DAO by runtime class, so a subclass gets its own table's DAO.
     */
    protected <T> Dao<T, Integer> getDao() {
        return DatabaseManager.getCurrentInstance().getClassDao(getClass());
    }

    public void delete(){
        try {
            DatabaseManager.getCurrentInstance().getClassDao(getClass()).delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes this one row at once, outside the queue; an SQLException is only printed.
     */
    public void save() {
        try {
            DatabaseManager.getCurrentInstance().getClassDao(getClass()).createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addToSaveList() {
        addToSaveList(this);
    }

    /**
     * Keys the list by the model's runtime class, not by T, and holds the map's lock so several
     * threads may queue at once; the first model of a class creates its list.
     */
    protected <T extends DatabaseModel> void addToSaveList(T model) {
        synchronized (saveLists) {
            ArrayList<DatabaseModel> saveList = saveLists.get(model.getClass());
            if (saveList == null) {
                saveList = new ArrayList<DatabaseModel>();
                saveLists.put(model.getClass(), saveList);
            }
            saveList.add(model);
        }
    }

    /**
     * Shared by every instance and thread; filled by addToSaveList and emptied only at the end of
     * saveLists.
     */
    private static final Map<Class, ArrayList<DatabaseModel>> saveLists = new HashMap<>();
    private static final List<Class<? extends DatabaseModel>> classesToSaveInProperOrder = new ArrayList<>();

    @SafeVarargs
    private static void addClassToSaveInProperOrder(Class<? extends DatabaseModel>... classes) {
        Collections.addAll(classesToSaveInProperOrder, classes);
    }

    static{
        // Listed classes are written in this order; any other queued class, such as ColorSystem,
        // follows in HashMap order.
        addClassToSaveInProperOrder(
                ProductProperty.class,
                Product.class,
                ProductSku.class,
                Basket.BasketElement.class,
                Order.class,
                Notification.class,
                OrderDetails.class,
                ColorSystemProduct.class
        );
    }

    /**
     * The whole batch runs under the map's lock, so nothing can be queued mid-write. The map is
     * cleared even when a step throws SQLException, so a failed batch is dropped rather than kept
     * for the next call.
     */
    public static void saveLists() {
        synchronized (saveLists) {
            try {
                removeOldProductProperties();

                removeOldOrdersContent();

                saveListsThatShouldHaveProperOrder();

                saveListsWithNoSpecifiedOrder();

                nameColorSystemProducts();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            saveLists.clear();
        }
    }

    /**
     * Products parsed before their colour systems were stored hold only the systems' ids. Once
     * colour systems are saved, those entries take the systems' names.
     */
    private static void nameColorSystemProducts() throws SQLException {
        // ColorSystem is not in the ordered list, so its key is still present here and tells
        // whether colour systems came in this batch; only rows with a null name are touched.
        if (saveLists.containsKey(ColorSystem.class))
            DatabaseManager.dao(ColorSystemProduct.class).updateRaw("UPDATE colorSystemProduct SET name = "
                    + "(SELECT name FROM colorSystems WHERE colorSystems.id = colorSystemProduct.colorSystem_id) "
                    + "WHERE name IS NULL");
    }

    /**
     * For each queued order, its server basket rows and its basket, details and totals are deleted
     * before the batch writes the new ones; a query failure is printed and the remaining deletes
     * still run.
     */
    private static void removeOldOrdersContent() {
        ArrayList<DatabaseModel> ordersToSave = saveLists.get(Order.class);
        if (ordersToSave == null)
            return;
        for(DatabaseModel model : ordersToSave){
            Order order = (Order) model;
            try {
                removeElements(
                        DatabaseManager.dao(Basket.ServerBasketElement.class).queryForEq("orderId", order.id),
                        DatabaseManager.dao(Basket.ServerBasketElement.class)
                );
            } catch (SQLException e) {
                e.printStackTrace();
            }

            order.getProductBasket().delete();
            order.getOrderDetails().delete();
            order.getTotalData().delete();
        }
    }

    private static void removeOldProductProperties() throws SQLException {
        Dao<ProductProperty, Integer> dao = DatabaseManager.dao(ProductProperty.class);

        // Only properties of queued products are deleted, so products outside the batch keep
        // theirs.
        ArrayList<DatabaseModel> products = saveLists.get(Product.class);
        if (products == null)
            return;
        List<Integer> productIds = new ArrayList<>();
        for(DatabaseModel element : products){
            productIds.add(element.getId());
        }
        // delete in batches of 100 ids
        for(int offset = 0; offset < productIds.size(); offset += 100) {
            DeleteBuilder<ProductProperty, Integer> deleteBuilder = dao.deleteBuilder();
            Where<ProductProperty, Integer> where = deleteBuilder.where();
            deleteBuilder.setWhere(
                    where
                            .in(
                                    Strings.productId,
                                    productIds.subList(
                                            offset,
                                            Math.min(offset + 100, productIds.size())
                                    )
                            )
            );

            deleteBuilder.delete();
        }
    }

    @SuppressWarnings("unchecked")
    private static void saveListsWithNoSpecifiedOrder() throws SQLException {
        for (Map.Entry<Class, ArrayList<DatabaseModel>> element : saveLists.entrySet()) {
            saveCollectionForClass(element.getKey(), element.getValue());
        }
    }

    /**
     * Replaces rows: every queued model is first deleted by id, then each one not flagged deleted
     * is created.
     */
    private static void saveCollectionForClass(Class clazz, ArrayList<DatabaseModel> collection) throws SQLException {
        Log.d(TAG, "Saving " + collection.size() + " of " + clazz.getSimpleName());
        //noinspection unchecked
        Dao dao = DatabaseManager.dao(clazz);

        removeElements(collection, dao);

        Set<Integer> keysList = new HashSet<>();
        Set<DatabaseModel> savedElements = new HashSet<>();
        for (DatabaseModel model : collection) {
            // For an IdModelImpl whose getHash matches an id already seen, the model is only
            // logged and not saved, so the first one wins; other models skip this check.
            if (keysList.contains(model.getHash()) && model instanceof IdModelImpl) {
                Log.e("DatabaseModel", model.getClass().getSimpleName() + ": Duplicate " + model.getId() + "!");
            } else if (!model.isDeleted()) {
                savedElements.add(model);
            }
            // The id is recorded for every model, saved or not, so later models compare against
            // it.
            keysList.add(model.getId());
        }

        dao.create(savedElements);
    }

    private static void removeElements(List<? extends DatabaseModel> collection, Dao dao) throws SQLException {
        // Deletes in slices of at most 100 models, as removeOldProductProperties does with ids.
        for(int offset = 0; offset < collection.size(); offset += 100) {
            dao.delete(
                    collection.subList(
                            offset,
                            Math.min(offset + 100, collection.size())
                    )
            );
        }
    }

    /**
     * Key for the duplicate check in saveCollectionForClass; defaults to the id.
     */
    protected Integer getHash() {
        return getId();
    }

    @SuppressWarnings("unchecked")
    private static void saveListsThatShouldHaveProperOrder() {
        for (Class clazz : classesToSaveInProperOrder) {
            ArrayList<DatabaseModel> collection = saveLists.get(clazz);
            if (collection != null) {
                try {
                    saveCollectionForClass(clazz, collection);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // Removed so saveListsWithNoSpecifiedOrder does not write the class a second time; an
            // SQLException on one class is printed and the next class still runs.
            saveLists.remove(clazz);
        }
    }

    @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DatabaseModel)) return false;

        DatabaseModel that = (DatabaseModel) o;

        // Equal when both are DatabaseModels with the same id, whatever their classes.
        if (that.getId() != this.getId()) return false;

        return true;
    }

    /**
     * Only copies the deletion flag; each fromServerJson sets the other fields itself.
     */
    public static void addFromServerJson(JsonObject jsonObject, DatabaseModel dbModel) {
        dbModel.deleted = JsonUtils.optBoolean(jsonObject, Strings.isDeleted);
    }
}
