/*
 * Maps a product between the server's JSON, the local ORMLite "products" table and the price and
 * quantity shown for it. fromServerJson builds a Product together with its description,
 * properties, colour-system links and SKUs, and queues the child rows through the waiting
 * collections and addToSaveList. save then writes the description, flushes the queued properties
 * and colour systems, and writes the product row last. Price and quantity come from one chosen
 * SKU, which is loaded from the productSkus table by product_id when the list is empty and then
 * kept in firstSkuCache. The constructor needs the Product DAO from DatabaseManager, because the
 * waiting collections wrap the empty foreign collections it assigns.
 */
package com.qualevio.hempelcd.data;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.CDUtils;
import com.qualevio.hempelcd.framework.ColorSystemProvider;
import com.qualevio.hempelcd.framework.DownloadList;
import com.qualevio.hempelcd.framework.EfficientForeignCollection;
import com.qualevio.hempelcd.framework.ProductProperty;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

@DatabaseTable(tableName = "products")
public class Product extends IdModelImpl {

    /**
     * Bounds for a unit count: at least 1, 1 by default, with Integer.MAX_VALUE as the upper
     * bound.
     */
    public final static int
            MINIMUM_UNITS = 1,
            DEFAULT_UNITS = 1,
            MAXIMUM_UNITS = Integer.MAX_VALUE;
    private static final String TAG = "Product";
    @DatabaseField
    public String productCode;
    @DatabaseField
    public String name;
    @DatabaseField
    String category;
    @DatabaseField
    public String cert;
    @DatabaseField
    public double weight;
    /**
     * The annotation covers both variables in this declaration, so isThinner and isMultitint each
     * get their own column.
     */
    @DatabaseField
    boolean isThinner, isMultitint;
    @DatabaseField
    public String colorQualevio;
    @DatabaseField
    public String shadeRal;
    @DatabaseField
    public String shadeQualevio;
    @DatabaseField
    public int brandId;

    /**
     * Returns the stored field. fromServerJson also adds the category as a property.
     */
    public String getCategory() {
        return category;
    }

    @DatabaseField
    public int productSkuId;

    @ForeignCollectionField(maxEagerLevel = 2)
    ForeignCollection<ColorSystemProduct> colorSystems;

    public boolean isMultitint() {
        return isMultitint;
    }

    public boolean isThinner() {
        return isThinner;
    }

    @ForeignCollectionField(maxEagerLevel = 0)
    ForeignCollection<ProductProperty> properties;
    /**
     * These buffer children added during parsing until save flushes them into the ORM collections
     * they wrap.
     */
    EfficientForeignCollection<ProductProperty> waitingProperties;
    EfficientForeignCollection<ColorSystemProduct> waitingColorSystems;
    EfficientForeignCollection<ProductSku> waitingSkus;

    @DatabaseField(foreign = true)
    public Brand brand;

    public ForeignCollection<ProductProperty> getProperties() {
        return properties;
    }

    /**
     * ORMLite creates the description row if needed when the product is written, and refreshes it
     * when the product is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public ProductDescription description;

    /**
     * Set to the default download list in the constructor.
     */
    @DatabaseField(foreign = true)
    private DownloadList toDownload;

    /**
     * The unit price is the price of the SKU chosen by getFirstSku, so building this JSON can
     * query the SKU table.
     */
    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {
        json.addProperty(Strings.unitPrice, getFirstSku().price);

        json.addProperty(Strings.productSkuId, productSkuId);
    }

    /**
     * Set once by getSkuWithDefaultFlagOnAndLowestColor and never cleared in this class, so later
     * changes to skus do not change the chosen SKU.
     */
    private ProductSku firstSkuCache = null;

    /**
     * If assigning the foreign collections throws, the exception is only printed, and skus and the
     * waiting collections stay unassigned.
     */
    public Product() {
        toDownload = CDUtils.getDefaultDownloadList();

        try {
            DatabaseManager.dao(Product.class).assignEmptyForeignCollection(this, "properties");
            DatabaseManager.dao(Product.class).assignEmptyForeignCollection(this, "colorSystems");
            waitingProperties = new EfficientForeignCollection<>(properties);
            waitingColorSystems = new EfficientForeignCollection<>(colorSystems);
            skus = new ArrayList<>();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: the id is set before the description, properties, colour systems and SKUs
     * copy it. Any exception, such as a missing productSkus array when productSkuId is absent,
     * logs the JSON and makes the method return null.
     */
    public static Product fromServerJson(JsonObject serverJson) {
        // ColorSystemProvider must be initialised before addColorSystems looks colour systems up.
        ColorSystemProvider.init(DatabaseManager.getCurrentInstance().getContext());
        Product product = new Product();
        // Shared server fields are applied first, and the explicit fields below then overwrite
        // them.
        addFromServerJson(serverJson, product);

        try {
            product.id = serverJson.get(Strings.id).getAsInt();
            product.description = ProductDescription.fromJson(
                    serverJson.getAsJsonObject(Strings.description));

            product.productCode = JsonUtils.optString(serverJson, Strings.productCode);
            product.name = JsonUtils.optString(serverJson, Strings.name);
            product.category = JsonUtils.optString(serverJson, Strings.category);
            // Falls back to the productName key when name is absent.
            if (product.name == null)
                product.name = JsonUtils.optString(serverJson, Strings.productName);
            // The description shares the product's name and id, so the description row uses the
            // product's id.
            if (product.description != null) {
                product.description.name = product.name;
                product.description.id = product.id;
            }
            // -1 marks a product without a single SKU id. This selects the branch below.
            product.productSkuId = JsonUtils.optInt(serverJson, Strings.productSkuId, -1);
            product.isThinner = JsonUtils.optBoolean(serverJson, Strings.isThinner);

            // lazy is true, so properties are queued for a batched save rather than added to the
            // ORM collection at once.
            addProperties(product, serverJson, true);

            addColorSystems(product, serverJson, true);

            // without a single SKU id the SKUs array is read instead
            if (product.productSkuId == -1) {
                JsonArray array = serverJson.getAsJsonArray(Strings.productSkus);
                for (int i = 0; i < array.size(); i++) {
                    JsonObject skuJson = array.get(i).getAsJsonObject();
                    ProductSku sku = ProductSku.fromJson(skuJson);
                    // Each SKU inherits the parent's id, name and code, because the SKU JSON does
                    // not supply them here.
                    sku.product = product;
                    sku.productId = product.id;
                    sku.name = product.name;
                    sku.productCode = product.productCode;
                    product.skus.add(sku);
                    // The product becomes multitint if any of its SKUs is. The flag is never set
                    // back to false here.
                    if (sku.isMultitinted)
                        product.isMultitint = true;
                    sku.addToSaveList();
                }
            }
            return product;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Log.d(TAG, serverJson.toString());
            } catch (JsonParseException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Each segments entry becomes a property keyed segments. category and brandId become one
     * property each when present. For example, brandId 7 sets brandId to 7 and adds the property
     * (brand, "7").
     */
    private static void addProperties(Product product, JsonObject nestedProduct, boolean lazy) throws JSONException {
        addPropertiesForName(product, Strings.segments, nestedProduct, lazy);
        String category;
        category = JsonUtils.optString(nestedProduct, Strings.category);
        if (category != null)
            product.addProperty(Strings.category, category, lazy);
        int brandId = JsonUtils.optInt(nestedProduct, Strings.brandId, -1);
        // A missing brandId is read as -1 and skipped, so 0 is still accepted.
        if (brandId >= 0) {
            product.brandId = brandId;
            // the brand is also stored as a property
            product.addProperty(Strings.brand, String.valueOf(brandId), true);
        }
    }

    /**
     * An absent colorSystems array adds nothing. With lazy set, each link is queued and added to
     * the save list; without it, the link goes straight into the ORM collection.
     */
    private static void addColorSystems(Product product, JsonObject json, boolean lazy) throws JSONException {
        JsonArray colorSystemsJson = JsonUtils.optJsonArray(json, Strings.colorSystems);
        if (colorSystemsJson == null)
            return;

        for (int i = 0; i < colorSystemsJson.size(); i++) {
            ColorSystemId colorSystemId = ColorSystemId.fromServerJson(colorSystemsJson.get(i).getAsJsonObject());
            ColorSystem colorSystem = ColorSystemProvider.getColorSystemFor(colorSystemId);
            ColorSystemProduct cp = new ColorSystemProduct();
            cp.colorSystem = colorSystem;
            // A colour system not stored yet is kept by its id alone; the entry takes its name
            // when the colour systems are saved (DatabaseModel.saveLists).
            if (colorSystem != null)
                cp.name = colorSystem.name;
            else {
                // This placeholder carries only the id taken from the JSON.
                cp.colorSystem = new ColorSystem();
                cp.colorSystem.id = colorSystemId.getSystemId();
            }
            cp.product = product;
            cp.productId = product.id;
            if (lazy) {
                product.waitingColorSystems.add(cp);
                cp.addToSaveList();
            } else
                product.colorSystems.add(cp);
        }
    }

    /**
     * Each array element is read with getAsString, so an element that is an object or an array
     * throws and aborts the surrounding parse.
     */
    private static void addPropertiesForName(Product product, String name, JsonObject json, boolean lazy)
            throws JSONException {
        JsonArray values = JsonUtils.optJsonArray(json, name);
        if (values == null)
            return;

        int size = values.size();
        for (int i = 0; i < size; i++)
            product.addProperty(name, values.get(i).getAsString(), lazy);
    }

    public DownloadList getDownloadList() {
        return this.toDownload;
    }

    /**
     * The description is written before the product row that refers to it. The queued children are
     * flushed before the product row is saved.
     */
    @Override
    public void save() {
        if (description != null)
            description.save();
        waitingProperties.flush();
        waitingColorSystems.flush();
        super.save();
    }

    /**
     * Only the description and the product are queued here. Properties and colour systems queue
     * themselves when they are added lazily.
     */
    @Override
    public void addToSaveList() {
        if (description != null)
            description.addToSaveList();
        addToSaveList(this);
    }

    /**
     * Starts as an empty list. fromServerJson fills it, or refreshSkus fills it from the database.
     */
    private Collection<ProductSku> skus;

    public ProductSku getFirstSku() {
        refreshSkus();
        return getSkuWithDefaultFlagOnAndLowestColor();
    }

    /**
     * Queries only while the list is empty, so a product with no SKUs is queried again on every
     * call.
     */
    private void refreshSkus() {
        if (!skus.isEmpty())
            return;
        addSkusToProduct();
    }

    private void addSkusToProduct() {
        try {
            skus.addAll(DatabaseManager.dao(ProductSku.class).queryForEq("product_id", id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks, among SKUs whose default flag is set, the one with the lowest colour ignoring case.
     * For example, colours "Red", "blue", "Green" give "blue": "Red" is taken first, "blue" sorts
     * below it, and "Green" does not. With no default SKU, the first SKU in iteration order is
     * chosen. With none at all, the result is null.
     */
    private ProductSku getSkuWithDefaultFlagOnAndLowestColor() {
        if (firstSkuCache != null)
            return firstSkuCache;
        String lastColor = null;
        for (ProductSku sku : skus)
            if (sku.defaultField && (lastColor == null || sku.color.compareToIgnoreCase(lastColor) < 0)) {
                firstSkuCache = sku;
                lastColor = sku.color;
            }
        if (firstSkuCache == null && skus.size() > 0)
            firstSkuCache = skus.iterator().next();
        return firstSkuCache;
    }

    /**
     * Returns 0 when the product has no SKU.
     */
    public double getPrice() {
        ProductSku firstSku = getFirstSku();
        return firstSku != null ? firstSku.getPrice() : 0;
    }

    public double getQuantity() {
        ProductSku firstSku = getFirstSku();
        return firstSku != null ? firstSku.getQuantity() : 0;
    }

    /**
     * Static and shared by all products: every property built by addProperty is recorded here, and
     * one that is already present is logged with its value, product id and key.
     */
    private static Set<ProductProperty> testSet = new HashSet<>();

    public void addProperty(String key, String value) {
        addProperty(key, value, false);
    }

    /**
     * When delayed is true, the property is queued in waitingProperties and in the save list.
     * Otherwise it is added straight to the ORM collection.
     */
    public void addProperty(String key, String value, boolean delayed) {
        ProductProperty property = new ProductProperty(this, key, value);

        if (testSet.contains(property)) {
            Log.d(TAG, String.format("value: %s pid: %d type %s", value, getId(), key));
        }
        testSet.add(property);

        if (delayed) {
            waitingProperties.add(property);
            property.addToSaveList();
        } else
            properties.add(property);
    }

    public void printProperties() {
        Log.d(TAG, "Properties for " + description.name);
        for (ProductProperty property : properties)
            Log.d(TAG, String.format("Product has property: %s %s", property.getType(), property.getValue()));
    }

    /**
     * Unlike save, this writes only the product row: it neither saves the description nor flushes
     * queued children.
     */
    public void saveOnlySelf() {
        Log.d(TAG, "Product save self");
        super.save();
        Log.d(TAG, "Product self saved");
    }

    /**
     * May query the SKU table, as refreshSkus does.
     */
    public boolean hasSku() {
        refreshSkus();
        return !skus.isEmpty();
    }

    /**
     * Joins name and code with a space, for example "Primer" and "123" give "Primer 123". A null
     * part prints as "null".
     */
    public String getNameWithNumber() {
        return String.format("%s %s", name, productCode);
    }
}
