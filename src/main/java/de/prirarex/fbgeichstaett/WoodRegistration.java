/*
 * Holds one wood report as plain strings: owner number, date, month, year, assortment, species,
 * volume, unit, harvester, correction and remark. Values come in through the constructor or the
 * setters, which do no checks. addVolume merges another volume into this one, and toString builds
 * a short readable summary. Any field may be null; only toString maps null to empty text.
 */
package de.prirarex.fbgeichstaett;

import android.util.Log;

public class WoodRegistration {

	private String date, harvester, year, correction, volume,
	        month, assortment, wbNr, treeSpecies, remark, volumeUnit;

	/**
	 * The parameter order differs from the field order: volume comes after treeSpecies, and cor,
	 * comment and vUnit fill correction, remark and volumeUnit.
	 */
	public WoodRegistration(String wbNr, String date, String month, String year,
                            String assortment, String treeSpecies, String volume, String harvester,
                            String cor, String comment, String vUnit) {

		this.wbNr = wbNr;
		this.date = date;
		this.month = month;
		this.year = year;
		this.assortment = assortment;
		this.volume = volume;
		this.harvester = harvester;
		this.correction = cor;
		this.remark = comment;
		this.treeSpecies = treeSpecies;
		this.volumeUnit = vUnit;
	}
	
	/**
	 * Turns null into "" so toString never prints "null"; other strings pass through unchanged.
	 */
	private String gefuellt(String daten){
		if(daten == null){daten="";}
		return daten;
	}

	public String getTreeSpecies() {
		return treeSpecies;
	}

	public String getRemark() {
		return remark;
	}

	public String getDate() {
		return date;
	}

	public String getHarvester() {
		return harvester;
	}

	public String getYear() {
		return year;
	}

	public String getCorrection() {
		return correction;
	}

	public String getVolume() {
		return volume;
	}

	public String getMonth() {
		return month;
	}

	public String getAssortment() {
		return assortment;
	}

	public String getVolumeUnit() {
		return volumeUnit;
	}

	public String getWbNr() {
		return wbNr;
	}

	/**
	 * Adds only when both values pass NumberUtils.isDecimal, e.g. "7.10" plus "5" gives "12.10".
	 * Otherwise volume stays unchanged and only a log line is written.
	 */
	public void addVolume(String otherVolume) {
		String log = "Addieren";
		Log.d(log, "andere Menge = "+otherVolume);
		if (NumberUtils.isDecimal(otherVolume)&&NumberUtils.isDecimal(volume)) {
			Log.d(log,"meine Menge = "+volume);
			double addVolume = NumberUtils.parseDouble(otherVolume);
			double myVolume = NumberUtils.parseDouble(volume);
			double sum = addVolume + myVolume;
			Log.d(log,"summe = "+sum);
			this.volume = NumberUtils.formatRounded(sum, 2);
			Log.d(log,"meine neue Menge = "+volume);
		} else
			Log.d(log,"andere Menge = "+otherVolume+" meineMenge = "+volume);
	}

	public void setTreeSpecies(String treeSpecies) {
		this.treeSpecies = treeSpecies;
	}

	public void setRemark(String comment) {
		this.remark = comment;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHarvester(String harvester) {
		this.harvester = harvester;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setCorrection(String correction) {
		this.correction = correction;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setAssortment(String assortment) {
		this.assortment = assortment;
	}

	public void setVolumeUnit(String volumeUnit) {
		this.volumeUnit = volumeUnit;
	}


	/**
	 * With volume "12.10", unit null and the rest set, the unit slot is empty and two spaces
	 * follow the volume. Harvester, correction, remark, date and wbNr are left out.
	 */
	@Override
	public String toString(){
		return " Melde "+(gefuellt(volume))+" "+ gefuellt(volumeUnit)+" "+
				gefuellt(treeSpecies)+" "+gefuellt(assortment)+" im "+
				gefuellt(month)+" "+gefuellt(year);
	}

	public void setWbNr(String wbNr) {
		this.wbNr = wbNr;
	}
}
