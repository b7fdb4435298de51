/*
 * Row linking a colour system to a product, stored in colorSystemProduct. It implements IdModel
 * directly instead of extending IdModelImpl, so saveCollectionForClass never logs duplicates for
 * it, and it is written last of the ordered classes in DatabaseModel.saveLists.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

@DatabaseTable(tableName = "colorSystemProduct")
public class ColorSystemProduct extends DatabaseModel  implements IdModel{

	private static final String TAG = "ColorSystemProduct";
	@DatabaseField(generatedId = true)
	int id;
	/**
	 * Stored as the colorSystem_id column that DatabaseModel.nameColorSystemProducts joins on to
	 * fill name.
	 */
	@DatabaseField(foreign = true)
	ColorSystem colorSystem;
	@DatabaseField
	String name;

	@DatabaseField(foreign = true)
	Product product;

	@DatabaseField
	int productId;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException {

	}

	public ColorSystemProduct(){
		super();
	}


	/**
	 * 
	 * Adds model to saveList
	 * 
	 *
	 */
	public void addToSaveList(){
		addToSaveList(this);
	}

	public ColorSystem getColorSystem() {
		return colorSystem;
	}

	public String getName() {
		return name;
	}

	public Product getProduct() {
		return product;
	}

	public int getProductId() {
		return productId;
	}
}
