/*
 * Models a delivery address as a row of the addresses table and converts it to and from server
 * JSON. fromServerJson accepts either a bare address object or an object that wraps one under
 * deliveryAddress, and it keeps the country code in the country field. The two serializers write
 * the same data under plain or prefixed keys, adding a country name derived through
 * Utils.getCountry. save inserts a new row first when the id is 0 and then defers to the base
 * save.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Objects;

import org.json.JSONException;

@DatabaseTable(tableName = "addresses")
public class Address extends IdModelImpl {

	@DatabaseField
	public String city;
	@DatabaseField
	public String address;
	@DatabaseField
	public String companyName;
	@DatabaseField
	public String country;
	@DatabaseField
	public String fullName;
	@DatabaseField
	public String label;
	@DatabaseField
	public String mobile;
	@DatabaseField
	public String postalCode;
	@DatabaseField
	public String state;
	@DatabaseField
	public String notes;
	@DatabaseField
	public int deliveryType;
	@DatabaseField
	public boolean isActive;
	@DatabaseField
	public boolean isDefault;

	@Override
	public String toString() {
		return "Address(city=" + city + ", address=" + address
				+ ", companyName=" + companyName + ", country=" + country
				+ ", fullName=" + fullName + ", label=" + label + ", mobile="
				+ mobile + ", postalCode=" + postalCode + ", state=" + state
				+ ", notes=" + notes + ", deliveryType=" + deliveryType
				+ ", isActive=" + isActive + ", isDefault=" + isDefault + ")";
	}

	/**
	 * Sends country as the code, plus a separately derived country name. Neither serializer writes
	 * deliveryType.
	 */
	@Override
	public void toServerJsonAbstract(JsonObject object) throws JSONException {
		object.addProperty(Strings.AddressCity, city);
		object.addProperty(Strings.AddressAddress, address);
		object.addProperty(Strings.AddressCompanyName, companyName);
		object.addProperty(Strings.AddressCountryCode, country);
		object.addProperty(Strings.AddressCountry, Utils.getCountry(this));
		object.addProperty(Strings.AddressFullName, fullName);
		object.addProperty(Strings.AddressLabel, label);
		object.addProperty(Strings.AddressMobile, mobile);
		object.addProperty(Strings.AddressPostalCode, postalCode);
		object.addProperty(Strings.AddressState, state);
		object.addProperty(Strings.AddressIsActive, isActive);
		object.addProperty(Strings.AddressIsDefault, isDefault);
		object.addProperty(Strings.AddressNotes, notes);
		object.addProperty(Strings.id, getId());
	}

	/**
	 * Writes the same data as toServerJsonAbstract under keys prefixed with the given string, with
	 * two differences. label goes out under AddressName, and the country code is lowercased and
	 * omitted when country is null; for example, a country of "DK" sends "dk".
	 */
	public void toServerJsonAbstractWithPrefix(JsonObject object, String prefix) throws JSONException {
		object.addProperty(prefix + Strings.AddressCity, city);
		object.addProperty(prefix + Strings.AddressAddress, address);
		object.addProperty(prefix + Strings.AddressCompanyName, companyName);
		object.addProperty(prefix + Strings.AddressCountry, Utils.getCountry(this));
		if (country != null)
			object.addProperty(prefix + Strings.AddressCountryCode, country.toLowerCase());
		object.addProperty(prefix + Strings.AddressFullName, fullName);
		object.addProperty(prefix + Strings.AddressName, label);
		object.addProperty(prefix + Strings.AddressMobile, mobile);
		object.addProperty(prefix + Strings.AddressPostalCode, postalCode);
		object.addProperty(prefix + Strings.AddressState, state);
		object.addProperty(prefix + Strings.AddressIsActive, isActive);
		object.addProperty(prefix + Strings.AddressIsDefault, isDefault);
		object.addProperty(prefix + Strings.AddressNotes, notes);
		object.addProperty(prefix + Strings.id, getId());
	}

	public static Address fromServerJson(JsonObject root) {
		try {
			// When the wrapper key is present, its value replaces root. A JSON null there means
			// there is no address and yields null, and a JsonParseException leaves the outer
			// object in place.
			if (root.has(Strings.deliveryAddress)) {
				root = root.get(Strings.deliveryAddress).isJsonNull() ? null : root.get(Strings.deliveryAddress).getAsJsonObject();
				if (root == null)
					return null;
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

		// fromJson fills the fields from the JSON text. country is then overwritten from the
		// countryCode key, so it holds the code rather than the value of any country key.
		Address address = fromJson(root.toString(), Address.class);
		address.country = JsonUtils.optString(root, Strings.countryCode);
		return address;
	}

	@Override
	public void addToSaveList() {
		addToSaveList(this);
	}

	@Override
	public boolean equals(Object o) {
		// Two addresses are equal when these ten fields match, with nulls compared through
		// Objects.equals. id, city, isActive and deliveryType are not compared.
		if (o instanceof Address) {
			Address a = (Address) o;
			if (Objects.equals(a.label, label) && Objects.equals(a.fullName, fullName) &&
					a.isDefault == isDefault && Objects.equals(a.address, address) &&
					Objects.equals(a.companyName, companyName) && Objects.equals(a.country, country) &&
					Objects.equals(a.mobile, mobile) && Objects.equals(a.postalCode, postalCode) &&
					Objects.equals(a.state, state) && Objects.equals(a.notes, notes))
				return true;
		}
		return false;
	}
	
	@Override
	public void save() {
		try {
			// An id of 0 marks an address that has no row yet, so it is created through the DAO
			// before the base save runs. An SQLException is only printed.
			if (getId() == 0)
				DatabaseManager.getCurrentInstance().getClassDao(this.getClass()).create(this);
			super.save();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
