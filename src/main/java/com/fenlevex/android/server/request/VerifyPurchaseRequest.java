/*
 * Builds a purchase-verification request and sends it through the client's addPurchase call. The
 * constructor wraps the JSON receipt, the price excluding VAT and the currency code into DTOs
 * once. Each makeCall therefore sends the same payload.
 */
package com.fenlevex.android.server.request;

import com.evdevio.fenlevex.protocol.request.VerifyPurchaseRequestDTO;
import com.evdevio.fenlevex.protocol.response.structs.ClientPriceDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.fenlevex.android.server.FenlevexClient;

import java.math.BigDecimal;

import org.springframework.http.ResponseEntity;

public class VerifyPurchaseRequest extends AbstractRequest<ResponseDTO, Void>{
	
	private final VerifyPurchaseRequestDTO verifyPurchaseRequestDTO;
	
	public VerifyPurchaseRequest(String jsonReceipt, BigDecimal priceExclVat, String currencyCode) {
		super(true);
		final ClientPriceDTO dto = new ClientPriceDTO(priceExclVat, currencyCode);
		// The store identifier is fixed to "GOOGLE", so every receipt passed in is sent under that
		// store name.
		verifyPurchaseRequestDTO =  new VerifyPurchaseRequestDTO(jsonReceipt, "GOOGLE", dto);
	}

	@Override
	protected ResponseEntity<ResponseDTO> makeCall(FenlevexClient client) {
		return client.addPurchase(verifyPurchaseRequestDTO);
	}

	@Override
	protected Void convert(ResponseDTO response) {
		// The server's body is discarded and the Void result is always null.
		return null;
	}
}
