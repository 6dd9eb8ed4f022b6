/*
 * Carries one query result as a plain Serializable bean: a salesperson name plus the first and
 * last QR code strings of a range.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

public class TcmQrcodeQueryResult implements Serializable {

	private String salesName;
	/**
	 * The underscore names give bean properties start_qrcode and end_qrcode.
	 */
	private String start_qrcode;
	private String end_qrcode;
	
	public String getSalesName() {
		return salesName;
	}
	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}
	public String getStart_qrcode() {
		return start_qrcode;
	}
	public void setStart_qrcode(String start_qrcode) {
		this.start_qrcode = start_qrcode;
	}
	public String getEnd_qrcode() {
		return end_qrcode;
	}
	public void setEnd_qrcode(String end_qrcode) {
		this.end_qrcode = end_qrcode;
	}
}
