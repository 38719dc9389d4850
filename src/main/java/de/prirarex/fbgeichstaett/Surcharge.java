/*
 * Holds one surcharge of a lot, with every amount kept as a string. It also builds display text
 * from those amounts. formatSummary, getBetrag and getEinheit treat an amount as set only when it
 * is not null and NumberUtils.parseDouble gives more than zero.
 */
package de.prirarex.fbgeichstaett;

public class Surcharge {
	private String lotNumber = null, description = null, type = null, total = null, perFm = null, perHour = null,
			hours = null;

	public Surcharge() {
	}

	public Surcharge(String lotNumber, String description, String type, String total, String perFm, String perHour,
			String hours) {
		this.lotNumber = lotNumber;
		this.description = description;
		this.type = type;
		this.total = total;
		this.perFm = perFm;
		this.perHour = perHour;
		this.hours = hours;
	}

	public String getHours() {
		return hours;
	}

	public String getTotal() {
		return total;
	}

	public String getPerFm() {
		return perFm;
	}

	public String getPerHour() {
		return perHour;
	}

	public String getDescription() {
		return description;
	}

	public String getLotNumber() {
		return lotNumber;
	}

	public String getType() {
		return type;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setPerFm(String perFm) {
		this.perFm = perFm;
	}

	public void setPerHour(String perHour) {
		this.perHour = perHour;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Appends each set amount with its unit. Example: total "50", perFm null, perHour "0" and
	 * hours "2" give " 50 € ges. 2 h". With nothing set the result is a single space.
	 */
	public String formatSummary() {
		String text;
		if (total != null && NumberUtils.parseDouble(total) > 0) {
			text = " " + total + " \u20ac ges.";
		} else {
			text = " ";
		}
		if (perFm != null && NumberUtils.parseDouble(perFm) > 0) {
			text += " " + perFm + " \u20ac/fm";
		}
		if (perHour != null && NumberUtils.parseDouble(perHour) > 0) {
			text += " " + perHour + " \u20ac/h";
		}
		if (hours != null && NumberUtils.parseDouble(hours) > 0) {
			text += " " + hours + " h";
		}
		return text;
	}

	/**
	 * The first set price of total, perFm and perHour, as formatSummary reads them; "" if none is.
	 */
	public String getBetrag() {
		// Order matters: total wins over perFm, which wins over perHour. Example: total "0" and
		// perFm "3.5" give "3.5", and getEinheit gives "fm".
		if (isSet(total)) return total;
		if (isSet(perFm)) return perFm;
		if (isSet(perHour)) return perHour;
		return "";
	}

	/**
	 * The unit of getBetrag: "ges.", "fm" or "h"; "" if no price is set.
	 */
	public String getEinheit() {
		if (isSet(total)) return "ges.";
		if (isSet(perFm)) return "fm";
		if (isSet(perHour)) return "h";
		return "";
	}

	/**
	 * The same test formatSummary applies inline, so these helpers agree with the summary text.
	 */
	private boolean isSet(String value) {
		return value != null && NumberUtils.parseDouble(value) > 0;
	}
}
