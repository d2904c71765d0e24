package com.elmeza.driverconnect.network;

import com.google.gson.annotations.SerializedName;
import com.selbetia.toolkit.network.iM3HttpResponse;

/**
 * One invoice of a vehicle.
 */
public class InvoiceDetailsResponse extends BaseResponseCompat {
	@SerializedName("InvoiceId")
	private String mInvoiceId;

	@SerializedName("Total")
	private double mTotal;

	/**
	 * Reads the invoice from the answer to a followed link.
	 */
	public static InvoiceDetailsResponse create(iM3HttpResponse httpResponse) {
		// Uses BaseResponse.create. A body that fails to parse gives an empty invoice with Total
		// 0.
		return create(httpResponse, InvoiceDetailsResponse.class);
	}

	public String getInvoiceId() {
		return mInvoiceId;
	}

	public double getTotal() {
		return mTotal;
	}
}
