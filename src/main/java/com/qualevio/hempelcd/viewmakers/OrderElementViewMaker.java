/*
 * Builds and rebinds basket rows for a list, storing a holder object as each row's tag so view
 * lookups happen once per inflated row. makeView binds either a locally built basket element,
 * whose price and quantity are computed from the SKU and unit count, or a server element, whose
 * totals are taken as given. Both paths show or hide the colour-code fields for thinners and then
 * set the can size and quantity. Afterwards the unit arrows and unit field are shown and enabled
 * or hidden and disabled, and each bound row has its height pinned after its next layout pass.
 */
package com.qualevio.hempelcd.viewmakers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Basket;
import com.qualevio.hempelcd.data.Multitint;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

public class OrderElementViewMaker {
	private static final String TAG = "OrderElementViewMaker";

	/**
	 * Inflating against the parent without attaching gives the row the parent's layout params; the
	 * holder is filled and stored so makeView can reuse the row as convertView.
	 */
	public static View getFreshView(LayoutInflater inflater, ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.order_list_item, parent, false);

		OrderElementTag tag = new OrderElementTag();
		setOrderElementTagValues(tag, convertView);
		convertView.setTag(tag);
		return convertView;
	}

	public static View makeView(LayoutInflater inflater, View convertView, Basket.BasketElement modelItem,
                                final MainFragmentActivity context, boolean showInteractive, boolean fromServer) {
		OrderElementTag tag;
		// A null convertView is inflated without a parent; a non-null one must come from this
		// class, since its tag is cast to the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_list_item, null);

			tag = new OrderElementTag();
			setOrderElementTagValues(tag, convertView);
			convertView.setTag(tag);
		} else {
			tag = (OrderElementTag)convertView.getTag();
		}
		
        // Each bind registers another one-shot height listener.
        fixViewHeight(convertView);
        
		// With fromServer set, modelItem must be a ServerBasketElement, or the cast fails.
		if (!fromServer) {
			setOrderElementViewValues(tag, modelItem, context);
		} else {
			setOrderElementViewValuesFromServer(tag, (Basket.ServerBasketElement)modelItem, context);
		}
		showOrderElementInteractiveButtons(tag, showInteractive);
		return convertView;
	}

	/**
	 * After the next layout pass, the listener copies the measured height into the layout params,
	 * making it an exact height, then removes itself so it runs once per registration.
	 */
	public static void fixViewHeight(final View convertView) {
		convertView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
				    public void onGlobalLayout() {
				    	ViewGroup.LayoutParams params = convertView.getLayoutParams();
				    	params.height = convertView.getHeight();
				    	convertView.setLayoutParams(params);
				    	convertView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				    }
				});		
	}

	/**
	 * When a colour system name is present, the code pair shows that system and a tint; otherwise
	 * it shows the SKU's RAL and the SKU's own colour.
	 */
	private static void setOrderElementViewValues(OrderElementTag tag,
			Basket.BasketElement modelItem, Context context) {
		ProductSku sku = modelItem.getProductSku();
		int units = modelItem.getUnits();
		Product product = sku.getProduct();
		Multitint multitint = modelItem.getMultitint();
		boolean isSystem = !Strings.isEmpty(modelItem.getColorSystem());
        tag.ralTitle.setText(isSystem ? R.string.colour_system : R.string.item_ral);
        tag.qualevioTitle.setText(isSystem ? R.string.color : R.string.item_qualevio);
        tag.ralCode.setText(isSystem ? modelItem.getColorSystem() : sku.colorRal);
        // Shown only when isSystem; multitint elements use their colour code instead of the tint.
        String tint = multitint == null ? modelItem.getTint() : modelItem.getColorQualevio();
        tag.qualevioCode.setText(!isSystem? sku.color : tint);
		tag.units.setText(String.valueOf(units));
		tag.itemTitle.setText(product.getNameWithNumber());
		tag.currency.setText(User.getLoggedUser().getCurrency());
		// The price is the SKU size price times units; for example, 12.5 with 3 units gives 37.5
		// before formatting.
		tag.price.setText(Utils.doubleToString(sku.getPriceSize() * units));
		Utils.setColorRect(tag.colorRect, modelItem.getR(), modelItem.getG(), modelItem.getB());

		if (product.isThinner()){
			hide(tag.ralCode);
			hide(tag.ralTitle);
			hide(tag.qualevioCode);
			hide(tag.qualevioTitle);
		} else {
			// A recycled row may come from a thinner, whose codes were hidden.
			show(tag.ralCode);
			show(tag.ralTitle);
			show(tag.qualevioCode);
			show(tag.qualevioTitle);
		}

		// Must follow the units text set above, because setSkusValues reads the count back from
		// that view.
		setSkusValues(sku, tag, context);
		
	}
	
	/**
	 * Server rows take name, code, RAL and total price directly from the element; apart from the
	 * displayed count, nothing is computed from units.
	 */
	private static void setOrderElementViewValuesFromServer(OrderElementTag tag,
			Basket.ServerBasketElement modelItem, Context context) {
		int units = modelItem.getUnits();
		boolean isSystem = !Strings.isEmpty(modelItem.getColorSystem());
        tag.ralTitle.setText(isSystem ? R.string.colour_system : R.string.item_ral);
        tag.qualevioTitle.setText(isSystem ? R.string.color : R.string.item_qualevio);
        tag.ralCode.setText(isSystem ? modelItem.getColorSystem(): modelItem.getColorRal());

		String tint = modelItem.getTint();
        tag.qualevioCode.setText(!isSystem? modelItem.getColorQualevio() : tint);
		tag.units.setText(String.valueOf(units));
		// The title is the product name and code joined by a space.
		tag.itemTitle.setText(String.format("%s %s", modelItem.getProductName(), modelItem.getProductCode()));
		tag.currency.setText(User.getLoggedUser().getCurrency());
		tag.price.setText(Utils.doubleToString(modelItem.getTotalPrice()));
		Utils.setColorRect(tag.colorRect, modelItem.getR(), modelItem.getG(), modelItem.getB());

		if (modelItem.isThinner()){
			hide(tag.ralCode);
			hide(tag.ralTitle);
			hide(tag.qualevioCode);
			hide(tag.qualevioTitle);
		} else {
			// A recycled row may come from a thinner, whose codes were hidden.
			show(tag.ralCode);
			show(tag.ralTitle);
			show(tag.qualevioCode);
			show(tag.qualevioTitle);
		}

		// The static type ServerBasketElement selects the second setSkusValues overload.
		setSkusValues(modelItem, tag, context);
		
	}

	/**
	 * INVISIBLE rather than GONE keeps the space, so hidden codes don't shift the row layout.
	 */
	private static void hide(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	private static void show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Size is the can capacity with a 1.0 factor. Quantity is the SKU size value times the unit
	 * count read from the view; for example, 2.5 and units "4" give 10.0 in the SKU's metric unit.
	 */
	private static void setSkusValues(ProductSku sku, OrderElementTag tag, final Context context) {
		tag.size.setText(Utils.doubleToStringWithUnit(sku.canCapacity, 1.0, sku.canMetricUnit));
		tag.quantity.setText(
                Utils.doubleToStringWithUnit(
                        sku.sizeValue * getUnitsFromTextView(tag), sku.metricUnit));
	}

	/**
	 * Integer.valueOf throws NumberFormatException when the view text is not a plain integer, so
	 * the units text must be set first.
	 */
	private static Integer getUnitsFromTextView(OrderElementTag tag) {
		return Integer.valueOf(tag.units.getText().toString());
	}

	/**
	 * Both values come straight from the server element, and quantity is not recomputed from
	 * units.
	 */
	private static void setSkusValues(Basket.ServerBasketElement sku, OrderElementTag tag,
                                      final Context context) {
		tag.size.setText(Utils.doubleToStringWithUnit(sku.getCanCapacity(), sku.getCanMetricUnit()));
		tag.quantity.setText(Utils.doubleToStringWithUnit(sku.totalQuantity, sku.unit));
	}

	/**
	 * Looks up every child once so later binds reuse the references.
	 */
	public static void setOrderElementTagValues(OrderElementTag tag, View layout) {
		tag.qualevioCode = (TextView) layout.findViewById(R.id.item_qualevio_value);
        tag.ralCode = (TextView) layout.findViewById(R.id.item_ral_value);
		tag.size = (TextView) layout.findViewById(R.id.item_size_value);
		tag.quantity = (TextView) layout.findViewById(R.id.product_quantity_value);
		tag.itemTitle = (TextView) layout.findViewById(R.id.item_title);
        tag.qualevioTitle = (TextView) layout.findViewById(R.id.item_qualevio_title);
        tag.ralTitle= (TextView) layout.findViewById(R.id.item_ral_title);
		tag.price = (TextView) layout.findViewById(R.id.product_cost_value);
		tag.units = (TextView) layout.findViewById(R.id.product_units_count);
		tag.unitsLess = (ImageView) layout.findViewById(R.id.unit_choose_less);
		tag.unitsMore = (ImageView) layout.findViewById(R.id.unit_choose_more);
		tag.colorRect = layout.findViewById(R.id.color_rect);
		tag.currency = (TextView) layout.findViewById(R.id.product_currency);
	}
	
	/**
	 * The invisible arrows keep their space, and the units view is disabled along with them.
	 */
	private static void showOrderElementInteractiveButtons(OrderElementTag tag, boolean showInteractive) {
		tag.unitsLess.setVisibility(showInteractive ? View.VISIBLE : View.INVISIBLE);
		tag.unitsMore.setVisibility(showInteractive ? View.VISIBLE : View.INVISIBLE);
		tag.units.setEnabled(showInteractive);
	}

	/**
	 * Holder for one row's child views, stored as the row's tag.
	 */
	private static class OrderElementTag {
		private TextView qualevioCode;
        private TextView qualevioTitle;
        private TextView ralCode;
        private TextView ralTitle;
		private TextView size;
		private TextView quantity;
		private TextView price;
		private TextView units;
		private ImageView unitsLess;
		private ImageView unitsMore;
		private View colorRect;
		private TextView currency;
		private TextView itemTitle;
	}


}
