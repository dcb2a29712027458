package com.evdevio.fenlevex.protocol.response.questionpacks;

import com.evdevio.fenlevex.protocol.response.structs.VirtualProductOfferDTO;

import java.util.List;

/**
 * Summary of one question pack: id, name nm, short description d, offer o, icon URL iu, language
 * codes ls, status s, selection algorithms qsa, count c and the lifelines flag lla.
 */
public class QuestionPackOverviewDTO {
	//@formatter:off
	public static final transient int FOR_SALE_STATUS = 0;
	/**
	 * Status codes for s. As static fields they are not per-instance state.
	 */
	public static final transient int OWNED_STATUS = 1;

	public long id;
	public String nm;
	public String d;
	public VirtualProductOfferDTO o;
	public String iu;
	public List<String> ls;
	public int s;
	public List<String> qsa;
	public int c;
	public boolean lla;
	//@formatter:on

	public QuestionPackOverviewDTO() {
	}

	public QuestionPackOverviewDTO(
			long id, 
			String name, 
			String shortDescription, 
			VirtualProductOfferDTO offer, 
			String iconUrl, 
			List<String> availableLanguageCodes, 
			int status, 
			List<String> availableQuestionSelectionAlgorithms,
			int count,
			boolean lifelinesSelectionAvailable) {
		// Every field is assigned as given; the lists and the offer are shared with the caller,
		// not copied.
		this.id = id;
		this.nm = name;
		this.d = shortDescription;
		this.o = offer;
		this.iu = iconUrl;
		this.ls = availableLanguageCodes;
		this.s = status;
		this.qsa = availableQuestionSelectionAlgorithms;
		this.c = count;
		this.lla = lifelinesSelectionAvailable;
	}

	/**
	 * True only when s equals 1. A value of 0 (FOR_SALE_STATUS) or any other value gives false,
	 * and so does the default 0 left by the empty constructor.
	 */
	public boolean isOwned() {
		return s == OWNED_STATUS;
	}
}
