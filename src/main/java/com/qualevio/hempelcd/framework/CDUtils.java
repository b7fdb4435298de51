/*
 * Parses orders from JSON, builds a sample download tree, and creates model objects filled by
 * reflection. It also seeds the database with sample orders and products and sorts SKUs. The
 * sample objects take their strings and ints from one static counter shared by all calls, so
 * values keep rising within a process. addDefaultDataToDatabase creates its rows through
 * getDefaultObjectList, which calls getDefaultObject once per object.
 */
package com.qualevio.hempelcd.framework;

import android.content.Context;
import android.util.Log;

import com.qualevio.hempelcd.data.IdModel;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class CDUtils {
    private static final String TAG = "CDUtils";
    private static final Random random = new Random();
    /**
     * The next sample value; every filled String or int field consumes one number.
     */
    private static int counter = 0;

    /**
     * Each array element is read as a string and parsed by Order.fromJson. Malformed JSON returns
     * null rather than a partial list.
     */
    public static List<Order> getOrdersFromJson(String str) {
        try {
            JSONArray array = new JSONArray(str);
            List<Order> vec = new ArrayList<Order>();
            for (int i = 0; i < array.length(); i++) {
                vec.add(Order.fromJson(array.getString(i), Order.class));
            }
            return vec;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a fixed tree whose root holds one nested list of two file entries, followed by two
     * file entries. Every entry is titled "Polish", and only file entries carry a link.
     */
    public static DownloadList getDefaultDownloadList(){
        DownloadList.DownloadListBuilder mainBuilder = new DownloadList.DownloadListBuilder();
        DownloadList.DownloadListBuilder downloadListBuilder = new DownloadList.DownloadListBuilder();
        DownloadList.DownloadListBuilder fileBuilder = new DownloadList.DownloadListBuilder();

        mainBuilder.title = "Polish";
        mainBuilder.link = null;
        mainBuilder.list = new ArrayList<>();

        downloadListBuilder.title = "Polish";
        downloadListBuilder.link = null;
        downloadListBuilder.list = new ArrayList<>();

        fileBuilder.title = "Polish";
        fileBuilder.link = "link";
        fileBuilder.list = new ArrayList<>();

        downloadListBuilder.list.add(new DownloadList(fileBuilder));
        downloadListBuilder.list.add(new DownloadList(fileBuilder));

        mainBuilder.list.add(new DownloadList(downloadListBuilder));
        mainBuilder.list.add(new DownloadList(fileBuilder));
        mainBuilder.list.add(new DownloadList(fileBuilder));

        return new DownloadList(mainBuilder);
    }

    /**
     * A count of 0 or less gives an empty list, and entries are null wherever getDefaultObject
     * fails.
     */
    public static <T extends IdModel> List<T> getDefaultObjectList(Class<T> cls, int count) {
        Log.d(TAG, "getDefaultObjectList");
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < count; i++) {
            list.add(getDefaultObject(cls));
        }
        return list;
    }

    /**
     * Needs an accessible no-argument constructor and fills only fields declared on cls itself, in
     * getDeclaredFields order. String fields get "Random string nr N" and int fields get N; other
     * types keep their defaults. For example, with the counter at 0, a String field then an int
     * field receive "Random string nr 0" and 1.
     */
    public static <T extends IdModel> T getDefaultObject(Class<T> cls) {
        Log.d(TAG, "getDefaultObject");
        try {
            T inst = cls.newInstance();
            Log.d(TAG, "Iterating over fields of " + cls);
            for (Field field : cls.getDeclaredFields()) {
                Log.d(TAG, "Field " + field.getName() + " " + field.getType());
                field.setAccessible(true);
                if (field.isAccessible()) {
                    Log.d(TAG, "Accessible ");
                    if (field.getType() == String.class) {
                        field.set(inst, "Random string nr " + getCounter());
                        Log.d(TAG, "Setting " + field.getName() + " = " + field.get(inst));
                    } else if (field.getType().toString().equals("int")) {
                        field.set(inst, getCounter());
                        Log.d(TAG, "Setting " + field.getName() + " = " + field.get(inst));
                    }
                }
            }
            return inst;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Post-increment returns the current value and then advances the counter, giving 0, 1, 2 and
     * so on.
     */
    private static int getCounter() {
        return counter++;
    }

    public static void addDefaultDataToDatabase(Context ctx) {
        Log.d(TAG, "addDefaultDataToDatabase");
        try {
            Dao<Order, Integer> dao = DatabaseManager.getInstance(ctx)
                    .getClassDao(Order.class);
            // Seeding runs only when fewer than 10 rows exist, and then adds 10 rows regardless of
            // the current count, so 3 existing orders become 13.
            if (dao.queryForAll().size() < 10) {
                List<Order> list = CDUtils.getDefaultObjectList(Order.class, 10);
                int status = 0;
                for (Order o : list){
                    // statusId cycles 0, 1, 2, 0 and so on over the ten orders, so each of the
                    // three values appears.
                    o.statusId = status % 3;
                    dao.createOrUpdate(o);
                    status++;
                }
            }
            Dao<Product, Integer> productDao = DatabaseManager.getInstance(ctx)
                    .getClassDao(Product.class);
            if (productDao.queryForAll().size() < 10) {
                List<Product> list = CDUtils.getDefaultObjectList(Product.class, 10);
                for (Product p : list)
                    productDao.createOrUpdate(p);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts in place with default SKUs first; two defaults, or two non-defaults, are ordered by
     * their color value.
     */
    public static void sortSkus(List<ProductSku> list) {
        Collections.sort(list, new Comparator<ProductSku>() {
            @Override
            public int compare(ProductSku o1, ProductSku o2) {
                // Default sku is always on top
                if(o1.defaultField && !o2.defaultField) return -1;
                if(!o1.defaultField && o2.defaultField) return 1;

                return o1.color.compareTo(o2.color);
            }
        });
    }
}
