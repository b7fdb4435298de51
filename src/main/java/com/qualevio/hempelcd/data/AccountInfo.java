/*
 * Holds the logged-in user's account profile as one ORMLite row in the accountInfo table, built
 * from a server JSON object and written back to JSON. fromServerJson is the only shown way to fill
 * most fields: it gives the row the logged user's id and copies each key. The getters expose the
 * stored values, and only email, fullName, lang and phoneNumber have setters. toServerJsonAbstract
 * sends back a subset of the fields. An avatar drawable is kept only in memory beside the stored
 * avatar string.
 */
package com.qualevio.hempelcd.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

@DatabaseTable(tableName = "accountInfo")
public class AccountInfo extends IdModelImpl {

    /**
     * Required in fromServerJson: it is read with getAsInt on root.get, so a missing key makes the
     * whole parse return null.
     */
    @DatabaseField
    int creditLimitAmount;
    @DatabaseField
    String phoneNumber;
    @DatabaseField
    String userId;
    @DatabaseField
    String function;
    @DatabaseField
    String city;
    @DatabaseField
    String currency;
    @DatabaseField
    String companyName;
    @DatabaseField
    String phone;
    @DatabaseField
    String street;
    @DatabaseField
    String customerEmailAddress;
    @DatabaseField
    String credit;
    @DatabaseField
    String fullName;
    @DatabaseField
    String email;
    @DatabaseField
    String address;
    @DatabaseField
    String avatar;
    @DatabaseField
    String state;
    @DatabaseField
    String country;
    @DatabaseField
    String customerPhoneNumber;
    @DatabaseField
    String zipCode;
    @DatabaseField
    String accountNumber;
    @DatabaseField
    String vatNumber;
    @DatabaseField
    String lang;
    @DatabaseField
    int defaultColorSystemId;
    @DatabaseField
    boolean autoIncrementOrderNumber;
    @DatabaseField
    boolean showAssortment;
    @DatabaseField
    boolean showMyOrders;
    /**
     * Filled from the optional includeHanlingFee key. Like the other three flags, it is stored but
     * toServerJsonAbstract never writes it back.
     */
    @DatabaseField
    boolean includeHanlingFee;
    
    /**
     * Foreign reference, so ORMLite keeps only the User's id in this row. fromServerJson never
     * sets it.
     */
    @DatabaseField(foreign = true)
    User user;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCountry() {
        return country;
    }

    public String getCredit() {
        return credit;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomerEmailAddress() {
        return customerEmailAddress;
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }

    public String getFunction() {
        return function;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public String getUserId() {
        return userId;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public int getDefaultColorSystemId() {
		return defaultColorSystemId;
	}

	public boolean isAutoIncrementOrderNumber() {
		return autoIncrementOrderNumber;
	}

	public boolean isShowAssortment() {
		return showAssortment;
	}

	public boolean isShowMyOrders() {
		return showMyOrders;
	}

	public boolean isIncludeHanlingFee() {
		return includeHanlingFee;
	}

	public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;


    }
    public String getLang() {
        return lang;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows, and
     * fromServerJson uses it as well.
     */
    public AccountInfo() {
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns null instead of throwing when any step fails. If a required key is absent, root.get
     * returns null and the getAs call throws; a JSON null or an object value also throws, and all
     * of these are caught below. The required keys are creditLimitAmount, userId, city, currency,
     * companyName, street, credit, fullName, address and avatar. For example, a payload without
     * street yields null even if every other key is present.
     */
    public static AccountInfo fromServerJson(JsonObject root) {
        try {
            AccountInfo info = new AccountInfo();
            // The row id is the logged user's id, which ties this account data to that user. If
            // reading it throws, the method returns null before any JSON is read.
            info.id = User.getLoggedUser().id;
            info.creditLimitAmount = root.get(Strings.creditLimitAmount).getAsInt();
            // Absent phoneNumber, email, country, state and vatNumber get an explicit empty-string
            // fallback. The other optional keys use the helper's own default.
            info.phoneNumber = JsonUtils.optString(root, Strings.phoneNumber, "");
            info.userId = root.get(Strings.userId).getAsString();
            info.function  = JsonUtils.optString(root, Strings.function);
            info.city = root.get(Strings.city).getAsString();
            info.currency = root.get(Strings.currency).getAsString();
            info.companyName = root.get(Strings.companyName).getAsString();
            info.phone = JsonUtils.optString(root, Strings.phone);
            info.street = root.get(Strings.street).getAsString();
            info.customerEmailAddress = JsonUtils.optString(root, Strings.customerEmailAddress);
            info.credit = root.get(Strings.credit).getAsString();
            info.fullName = root.get(Strings.fullName).getAsString();
            info.email = JsonUtils.optString(root, Strings.email, "");
            info.address = root.get(Strings.address).getAsString();
            info.avatar = root.get(Strings.avatar).getAsString();
            info.country = JsonUtils.optString(root, Strings.country, "");
            info.customerPhoneNumber = JsonUtils.optString(root, Strings.customerPhoneNumber);
            info.state = JsonUtils.optString(root, Strings.state, "");
            info.zipCode = JsonUtils.optString(root, Strings.zipCode);
            info.accountNumber = JsonUtils.optString(root, Strings.accountNumber);
            info.vatNumber = JsonUtils.optString(root, Strings.vatNumber, "");
            info.lang = JsonUtils.optString(root, Strings.lang);
            info.defaultColorSystemId = JsonUtils.optInt(root, Strings.defaultColorSystemId);
            info.autoIncrementOrderNumber = JsonUtils.optBoolean(root, Strings.autoIncrementOrderNumber);
            info.showAssortment = JsonUtils.optBoolean(root, Strings.showAssortment);
            info.showMyOrders = JsonUtils.optBoolean(root, Strings.showMyOrders);
            info.includeHanlingFee = JsonUtils.optBoolean(root, Strings.includeHanlingFee);

            return info;
        } catch (Exception ex) {
            // The exception is only printed, so callers must check for a null result.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes twenty keys, including both phone and phoneNumber. accountNumber, vatNumber,
     * defaultColorSystemId and the four boolean flags are read in fromServerJson but not written
     * here, and no id is added by this method.
     */
    @Override
    public void toServerJsonAbstract(JsonObject object) throws JSONException {
    	

        object.addProperty(Strings.creditLimitAmount, creditLimitAmount);
        object.addProperty(Strings.phoneNumber, phoneNumber);
        object.addProperty(Strings.userId, userId);
        object.addProperty(Strings.function , function);
        object.addProperty(Strings.city, city);
        object.addProperty(Strings.currency, currency);
        object.addProperty(Strings.companyName, companyName);
        object.addProperty(Strings.phone, phone);
        object.addProperty(Strings.street, street);
        object.addProperty(Strings.customerEmailAddress, customerEmailAddress);
        object.addProperty(Strings.credit, credit);
        object.addProperty(Strings.fullName, fullName);
        object.addProperty(Strings.email, email);
        object.addProperty(Strings.address, address);
        object.addProperty(Strings.avatar, avatar);
        object.addProperty(Strings.country, country);
        object.addProperty(Strings.customerPhoneNumber, customerPhoneNumber);
        object.addProperty(Strings.state, state);
        object.addProperty(Strings.zipCode, zipCode);
        object.addProperty(Strings.lang, lang);

    }

    /**
     * Loads the drawable resource with the given id into the in-memory field, replacing any bitmap
     * set by the other overload.
     */
    public void setAvatarDrawable(Context context, int res) {
        avatarDrawable = context.getResources().getDrawable(res);
    }

    public void setAvatarDrawable(Bitmap bitmap) {
        avatarDrawable = new BitmapDrawable(bitmap);
    }

    private Drawable  avatarDrawable;


    public Bitmap getAvatarDrawable() {
        return null;
    }
}
