/*
 * Stores a shopping basket as an ORMLite row with two child collections, locally added lines and
 * lines received from the server. getElements exposes only one of them: the local lines if there
 * are any, otherwise the server lines. addProduct merges units into a matching line or adds a new
 * local line, then save() writes every line before the basket row. The totals and setTotalData
 * walk the exposed collection. getElementAt and getProductAt read a cached list instead.
 * BasketElement holds the shared line data; LocalBasketElement gets a generated id, while
 * ServerBasketElement takes its id and totals from server JSON.
 */
package com.qualevio.hempelcd.data;

import android.util.Log;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

@DatabaseTable(tableName = "baskets")
public class Basket extends IdModelImpl
{
	@ForeignCollectionField
	ForeignCollection<LocalBasketElement> localElements;

	@ForeignCollectionField
	ForeignCollection<ServerBasketElement> serverElements;

	@DatabaseField( foreign = true )
	Order order;

	private List<BasketElement> elementsList;

	private static final String TAG = "Basket";

	/**
	 * Gives a new basket empty collections so that add and iteration work before it is stored. On
	 * SQLException the trace is printed and the collections may stay unassigned.
	 */
	public Basket()
	{
		try
		{
			DatabaseManager.dao(Basket.class).assignEmptyForeignCollection(this, "localElements");
			DatabaseManager.dao(Basket.class).assignEmptyForeignCollection(this, "serverElements");
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null sku is only logged. For a matching line, 2 more units of a sku with priceSize 10 and
	 * sizeValue 5 add 20 to totalPrice and 10 to totalQuantity. Otherwise a new local line is
	 * built, which saves itself, and is added to localElements. In both cases the basket and all
	 * its lines are saved at the end.
	 */
	public void addProduct(ProductSku sku, Multitint multitint, int units)
	{
		if (sku == null)
		{
			Log.d(TAG, "Trying to add null product");
			return;
		}

		final BasketElement exisitingElementWithSku = getExisitingElementWithSku(sku, multitint);

		if (exisitingElementWithSku != null)
		{
			exisitingElementWithSku.totalUnits += units;
			exisitingElementWithSku.totalPrice += units * sku.getPriceSize();
			exisitingElementWithSku.totalQuantity += units * sku.sizeValue;
			Log.d(TAG, "Adding units to existing one " + exisitingElementWithSku.totalUnits);
			exisitingElementWithSku.save();
		}
		else
		{
			Log.d(TAG, "Adding new one to basket " + getId());
			localElements.add(new LocalBasketElement(sku, multitint, units));
		}


		save();
	}

	/**
	 * Returns the first exposed line with an equal sku whose multitint is either null on both
	 * sides or equal to the argument. The same sku in two tints, or with and without a tint,
	 * therefore gives two separate lines.
	 */
	private BasketElement getExisitingElementWithSku(ProductSku sku, Multitint multitint)
	{
		for (BasketElement element : getElements())
		{
			if (element.getProductSku().equals(sku) && (multitint == null && element.getMultitint() == null
					|| (element.getMultitint() != null && element.getMultitint().equals(multitint))))
			{
				return element;
			}
		}
		return null;
	}


	/**
	 * Server lines report their stored total, while local lines recompute priceSize times units.
	 */
	public double getTotalCount()
	{
		double sum = 0;

		for (BasketElement element : getElements())
		{
			sum += element.getTotalPrice();
		}

		return sum;
	}

	/**
	 * Uses units times the sku's getQuantity(), not the stored totalQuantity field.
	 */
	public double getTotalQuantity()
	{
		double sum = 0;

		for (BasketElement element : getElements())
		{
			sum += element.getUnits() * element.getProductSku().getQuantity();
		}

		return sum;
	}

	/**
	 * Sums under the basket lock; for example, 3 units at net weight 1.5 give 4.5.
	 */
	public double getTotalNetWeight()
	{
		synchronized (this)
		{
			double sum = 0;

			for (BasketElement element : getElements())
			{
				sum += element.getUnits() * element.getProductSku().netWeight;
			}

			return sum;
		}
	}

	public double getTotalUnits()
	{
		synchronized (this)
		{
			double sum = 0;
			for (BasketElement element : getElements())
			{
				sum += element.getUnits();
			}
			return sum;
		}
	}

	public double getTotalGrossWeight()
	{
		double sum = 0;
		for (BasketElement element : getElements())
		{
			sum += element.getUnits() * element.getProductSku().grossWeight;
		}
		return sum;
	}

	/**
	 * Each line serializes itself, and the array is stored under Strings.orderLines.
	 */
	@Override
	public synchronized void toServerJsonAbstract(JsonObject object) throws JSONException
	{
		JsonArray elements = new JsonArray();

		for (BasketElement element : getElements())
		{
			elements.add(element.toServerJson());
		}
		object.add(Strings.orderLines, elements);
	}

	/**
	 * Only local lines fit; a ServerBasketElement makes the cast throw ClassCastException.
	 */
	public synchronized void addElement(BasketElement element)
	{
		localElements.add((LocalBasketElement) element);
	}

	/**
	 * Lines are saved first, then the basket row through the superclass.
	 */
	@Override
	public synchronized void save()
	{
		for (BasketElement element : getElements())
		{
			element.save();
		}
		super.save();
	}

	@Override
	public void addToSaveList()
	{
		addToSaveList(this);
	}

	/**
	 * Adds onto td instead of replacing its values, so td must start at zero to hold one basket's
	 * totals. Lines whose sku resolves to null are skipped. Quantity here comes from the stored
	 * totalQuantity.
	 */
	public void setTotalData(TotalData td)
	{
		synchronized (this)
		{
			for (BasketElement element : getElements())
			{
				final ProductSku productSku = element.getProductSku();
				if (productSku == null)
				{
					Log.d(TAG, "Null at " + element);
					continue;
				}

				td.quantity += element.totalQuantity;
				td.grossWeight += element.getUnits() * productSku.grossWeight;
				td.netWeight += element.getUnits() * productSku.netWeight;
				td.units += element.getUnits();
				td.payment += element.getTotalPrice();
			}
		}
	}

	/**
	 * The collections are never merged: 2 local and 5 server lines yield the 2 local ones.
	 */
	private Collection<? extends BasketElement> getElements()
	{
		return (localElements.isEmpty()) ? serverElements : localElements;
	}

	public void invalidateCache()
	{
		elementsList = null;
	}

	public void remove(BasketElement localBasketElement)
	{
		localElements.remove(localBasketElement);
		localBasketElement.delete();
	}

	/**
	 * Searches localElements only, counting from 0 and comparing with equals; returns -1 when the
	 * line is absent.
	 */
	public int getPositionOf(BasketElement element)
	{
		int position = 0;
		for (BasketElement e : localElements)
		{
			if (e.equals(element)) return position;
			position++;
		}
		return -1;
	}

	/**
	 * Builds the cache on first use; a position outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public BasketElement getElementAt(int position)
	{
		refreshElementsIfNeeded();
		return elementsList.get(position);
	}

	public Product getProductAt(int position)
	{
		refreshElementsIfNeeded();
		return getElementAt(position).getProductSku().getProduct();
	}

	private synchronized void refreshElementsIfNeeded()
	{
		// Elements are cached in a list until invalidateCache() is called
		if (elementsList == null)
		{
			Log.d(TAG, "Refreshing elements");
			elementsList = new ArrayList<BasketElement>();
			for (BasketElement element : getElements())
			{
				elementsList.add(element);
				Log.d(TAG, "Adding " + element);
			}
		}
	}

	/**
	 * Counts the live exposed collection, not the cached list.
	 */
	public int size()
	{
		return getElements().size();
	}

	@Override
	public void delete()
	{
		// Remove all data first
		localElements.clear();
		serverElements.clear();

		// Then delete itself
		super.delete();
	}

	/**
	 * A server line in its own table; its id comes from the JSON and is not generated.
	 */
	@DatabaseTable( tableName = "serverBasketElements" )
	public static class ServerBasketElement extends BasketElement
	{
		@DatabaseField( id = true )
		int id;

		@DatabaseField
		int orderId;

		public int getOrderId()
		{
			return orderId;
		}

		public void setOrderId(int orderId)
		{
			this.orderId = orderId;
		}

		@Override
		public int getId()
		{
			return id;
		}

		/**
		 * Fields read with get() are required, while the JsonUtils fields fall back to defaults.
		 * Returns null when a required field is missing, null or of the wrong type, so callers must
		 * check for null.
		 */
		public static ServerBasketElement fromServerJson(JsonObject jsonObject)
		{
			ServerBasketElement element = new ServerBasketElement();
			// Base fields are filled first, but any failure below discards the whole element.
			addFromServerJson(jsonObject, element);
			try
			{
				// get returns null for a missing key, so a payload without the items key makes
				// getAsInt throw NullPointerException, which is caught, and null is returned.
				element.id = jsonObject.get(Strings.id).getAsInt();
				element.totalPrice = jsonObject.get(Strings.totalPrice).getAsDouble();
				element.totalUnits = jsonObject.get(Strings.items).getAsInt();
				element.size = jsonObject.get(Strings.size).getAsInt();
				element.totalQuantity = jsonObject.get(Strings.totalQuantity).getAsDouble();
				element.unit = jsonObject.get(Strings.unit).getAsString();
				element.productName = jsonObject.get(Strings.productName2).getAsString();
				element.productCode = jsonObject.get(Strings.productCode).getAsString();
				element.colorRal = jsonObject.get(Strings.colorRal).getAsString();
				element.isThinner = jsonObject.get(Strings.isThinner).getAsBoolean();
				element.canCapacity = jsonObject.get(Strings.canCapacity).getAsDouble();
				element.canMetricUnit = jsonObject.get(Strings.canMetricUnit).getAsString();
				element.vat = jsonObject.get(Strings.vat).getAsDouble();
				element.skuId = jsonObject.get(Strings.productSkuId).getAsInt();
				// Optional colour fields: missing strings become "", and missing ints take
				// JsonUtils' fallback.
				element.colorSystem = JsonUtils.optString(jsonObject, Strings.colorSystem, "");
				element.r = JsonUtils.optInt(jsonObject, Strings.r);
				element.g = JsonUtils.optInt(jsonObject, Strings.g);
				element.b = JsonUtils.optInt(jsonObject, Strings.b);
				element.colorQualevio = JsonUtils.optString(jsonObject, Strings.colorQualevio2, "");
				element.tint = JsonUtils.optString(jsonObject, Strings.tint, "");
			}
			catch (JsonParseException | NullPointerException | UnsupportedOperationException | IllegalStateException | NumberFormatException e)
			{
				e.printStackTrace();
				Log.d(TAG, String.valueOf(jsonObject.toString()));
				return null;
			}
			return element;
		}

		/**
		 * Returns the server's stored total instead of recomputing it from the sku.
		 */
		@Override
		public double getTotalPrice()
		{
			return totalPrice;
		}
	}

	/**
	 * A line added on the device; ORMLite generates its id and uses the no-arg constructor to load
	 * rows.
	 */
	@DatabaseTable( tableName = "localBasketElements" )
	public static class LocalBasketElement extends BasketElement
	{
		public LocalBasketElement()
		{}

		public LocalBasketElement(ProductSku productSku, Multitint multitint, int units)
		{
			super(productSku, multitint, units);
		}

		@DatabaseField( generatedId = true )
		int id;

		@Override
		public int getId()
		{
			return id;
		}

	}

	public static abstract class BasketElement extends DatabaseModel
	{
		@DatabaseField ( foreign = true )
		Basket basket;

		/**
		 * Loaded automatically with the line; when still null, getProductSku falls back to skuId.
		 */
		@DatabaseField( foreign = true, foreignAutoRefresh = true )
		public ProductSku productSku;

		@DatabaseField
		public int totalUnits;

		@DatabaseField
		public double totalQuantity;

		@DatabaseField
		public double totalPrice;

		@DatabaseField
		public String unit;

		@DatabaseField
		public int size;

		@DatabaseField
		public double vat;

		@DatabaseField( foreign = true )
		Multitint multitint;

		@DatabaseField
		int colorSystemId;

		@DatabaseField
		String colorSystem;

		@DatabaseField
		String tint;

		@DatabaseField
		String colorQualevio;

		@DatabaseField
		int r;

		@DatabaseField
		int g;

		@DatabaseField
		int b;

		@DatabaseField
		String productName;

		@DatabaseField
		String productCode;

		@DatabaseField
		double canCapacity;

		@DatabaseField
		String canMetricUnit;

		@DatabaseField
		String colorRal;

		@DatabaseField
		boolean isThinner;

		@DatabaseField
		int skuId;

		public int getB()
		{
			return b;
		}

		public int getColorSystemId()
		{
			return colorSystemId;
		}

		public int getG()
		{
			return g;
		}

		public int getR()
		{
			return r;
		}

		public int getSkuId()
		{
			return skuId;
		}

		public Multitint getMultitint()
		{
			return multitint;
		}

		public String getCanMetricUnit()
		{
			return canMetricUnit;
		}

		public String getColorQualevio()
		{
			return colorQualevio;
		}

		public String getColorRal()
		{
			return colorRal;
		}

		public String getColorSystem()
		{
			return colorSystem;
		}

		public String getProductCode()
		{
			return productCode;
		}

		public String getProductName()
		{
			return productName;
		}

		public String getTint()
		{
			return tint;
		}

		public double getCanCapacity()
		{
			return canCapacity;
		}

		public boolean isThinner()
		{
			return isThinner;
		}

		/**
		 * Returns the associated productSku as Object, lazy initiated
		 * @return ProductSku instance associated with this basket element
		 */
		public ProductSku getProductSku()
		{
			// Looks up the sku by skuId only while the field is null and keeps the result. A
			// missing row or an SQLException leads to null being returned.
			if (productSku == null)
			{
				try
				{
					Log.d(TAG, "looking for " + skuId);
					productSku = DatabaseManager.dao(ProductSku.class).queryForId(skuId);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			return productSku;
		}

		public int getUnits()
		{
			return totalUnits;
		}

		BasketElement()
		{}

		/**
		 * Needs a non-null productSku: 4 units with sizeValue 2.5 give totalQuantity 10. The
		 * totalPrice field stays 0 here. The line is saved before the constructor returns.
		 */
		private BasketElement(ProductSku productSku, Multitint multitint, int units)
		{
			this.productSku = productSku;
			this.totalUnits = units;
			this.totalQuantity = productSku.sizeValue * units;
			this.multitint = multitint;

			if (multitint != null)
			{
				// The multitint colour is written to both colorQualevio and tint.
				this.colorSystemId = multitint.getColorSystemId();
				// Reads colorSystemId, so it must follow the assignment above.
				this.colorSystem = getColorSystemName();
				this.colorQualevio = this.tint = multitint.getColor();
				this.r = multitint.r;
				this.g = multitint.g;
				this.b = multitint.b;
			}
			else
			{
				this.r = productSku.r;
				this.g = productSku.g;
				this.b = productSku.b;
			}
			save();
		}

		/**
		 * Returns the name of the colour system looked up by colorSystemId, or "" after an
		 * SQLException.
		 */
		private String getColorSystemName()
		{
			ColorSystem cs;
			try
			{
				cs = DatabaseManager.dao(ColorSystem.class).queryForId(colorSystemId);
				return cs.name;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}

			return "";
		}

		/**
		 * Reads the productSku field directly; priceSize 12.5 and 3 units give 37.5.
		 */
		public double getTotalPrice()
		{
			return productSku.getPriceSize() * totalUnits;
		}

		@Override
		public void addToSaveList()
		{
			addToSaveList(this);
		}

		/**
		 * Needs productSku loaded, and sends the price recomputed by getTotalPrice.
		 */
		@Override
		public void toServerJsonAbstract(JsonObject object) throws JSONException
		{
			object.addProperty(Strings.productSkuId, productSku.id);
			object.addProperty(Strings.totalPrice, getTotalPrice());
			object.addProperty(Strings.items, totalUnits);
			object.addProperty(Strings.totalQuantity, totalQuantity);
			object.addProperty(Strings.unitPrice, productSku.getPrice());
			object.addProperty(Strings.size, productSku.sizeValue);
			object.addProperty(Strings.colorSystem, colorSystem);
			object.addProperty(Strings.tint, tint);
		}

		/**
		 * With 0 units nothing changes, so units never go negative through this method.
		 */
		public void decreaseUnits(TextView units)
		{
			if (getUnits() > 0) changeUnits(units, -1);
		}

		public void increaseUnits(TextView units)
		{
			changeUnits(units, 1);
		}

		/**
		 * Moves units and the stored price by diff times priceSize, then saves. totalQuantity
		 * keeps its value, unlike in setUnits.
		 */
		private void changeUnits(TextView unitsTextView, int diff)
		{
			totalUnits += diff;
			totalPrice += diff * productSku.getPriceSize();
			if (unitsTextView != null) unitsTextView.setText(String.valueOf(totalUnits));
			save();
		}


		/**
		 * Returns the associated product as Object, lazy initiated
		 * @return Product instance associated with this basket element
		 */
		public Product getProduct()
		{
			return getProductSku().getProduct();
		}

		/**
		 * Units, price and quantity change here, and nothing is saved.
		 */
		public void setUnits(int units)
		{
			// For example, 3 units with priceSize 12.5 and sizeValue 2.5 give price 37.5 and
			// quantity 7.5.
			totalUnits = units;
			this.totalPrice = this.totalUnits * this.productSku.getPriceSize();
			this.totalQuantity = this.totalUnits * this.productSku.sizeValue;
		}
	}

}
